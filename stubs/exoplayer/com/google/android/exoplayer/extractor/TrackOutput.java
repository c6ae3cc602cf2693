// Stand-in for ExoPlayer v1's TrackOutput: receives one track's format and samples.
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.util.ParsableByteArray;

public interface TrackOutput {

  void format(MediaFormat format);

  void sampleData(ParsableByteArray data, int length);

  void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] encryptionKey);

}
