/* Stand-in for ExoPlayer 2.9's MetadataOutput (no metadata is ever emitted). */
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
