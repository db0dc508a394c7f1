/* Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (no measuring: no estimate yet). */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    public static final long NO_ESTIMATE = -1;

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
