/*
 * Stand-in helper for the ExoPlayer 2.9 media sources: reads the media once through the DataSource on a
 * background thread; for an MP4 it takes the duration from the moov/mvhd box, otherwise the duration stays unknown.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseMediaSource implements MediaSource {
    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    protected final Handler eventHandler;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    @Override
    public void prepareSource(final SourceCallback callback) {
        new Thread(() -> {
            try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
                callback.onPrepared(readMp4DurationUs(in), 0, 0);
            } catch (IOException e) {
                onLoadError(e);
                callback.onError(e);
            }
        }, "StandInMediaSource").start();
    }

    protected void onLoadError(IOException e) {
    }

    /** walks the top-level boxes to moov/mvhd; C.TIME_UNSET when the stream is not an MP4 */
    static long readMp4DurationUs(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type.equals("moov")) continue; // descend into moov
                if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale, duration;
                    if (version == 1) {
                        in.readLong();
                        in.readLong();
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readLong();
                    } else {
                        in.readInt();
                        in.readInt();
                        timescale = in.readInt() & 0xffffffffL;
                        duration = in.readInt() & 0xffffffffL;
                    }
                    return timescale == 0 ? C.TIME_UNSET : duration * 1000000L / timescale;
                }
                if (size < header || !type.matches("[a-zA-Z0-9 ©]{4}")) return C.TIME_UNSET;
                skipFully(in, size - header);
            }
        } catch (EOFException end) {
            return C.TIME_UNSET;
        }
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) throw new EOFException();
                s = 1;
            }
            n -= s;
        }
    }
}
