// Stand-in for ExoPlayer v1's VideoFormatSelectorUtil: picks the playable video variants (all of them here).
package com.google.android.exoplayer.chunk;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecUtil;

import java.util.List;

public final class VideoFormatSelectorUtil {

  private VideoFormatSelectorUtil() {}

  /**
   * Returns the indices of the formats the device can play on its display. This stand-in decodes
   * nothing, so no format is ruled out: the result is every index in order.
   */
  public static int[] selectVideoFormatsForDefaultDisplay(Context context, List<?> formatWrappers,
      String[] allowedContainerMimeTypes, boolean filterHdFormats)
      throws MediaCodecUtil.DecoderQueryException {
    int[] indices = new int[formatWrappers.size()];
    for (int i = 0; i < indices.length; i++) {
      indices[i] = i;
    }
    return indices;
  }

}
