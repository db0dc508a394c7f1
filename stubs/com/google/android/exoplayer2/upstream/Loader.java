/* Stand-in for ExoPlayer 2.9's Loader (only its UnexpectedLoaderException is used). */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class Loader {
    public static final class UnexpectedLoaderException extends IOException {
        public UnexpectedLoaderException(Throwable cause) {
            super("Unexpected " + cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause);
        }
    }
}
