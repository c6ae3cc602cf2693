// Stand-in for ExoPlayer v1's ExtractorOutput: where an extractor declares its tracks.
package com.google.android.exoplayer.extractor;

public interface ExtractorOutput {

  TrackOutput track(int trackId);

  void endTracks();

}
