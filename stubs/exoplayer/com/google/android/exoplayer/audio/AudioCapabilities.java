// Stand-in for ExoPlayer v1's AudioCapabilities (the device's passthrough formats; callers pass null).
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {

  private AudioCapabilities() {}

}
