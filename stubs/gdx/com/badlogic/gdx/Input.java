// Stand-in for libGDX's Input (the fork's core): the input processor and the key codes (Android's KeyEvent values).
package com.badlogic.gdx;

public interface Input {
	void setInputProcessor(InputProcessor processor);

	/**
	 * Key codes equal to android.view.KeyEvent.KEYCODE_*; the fork adds the KEYCODE_ names.
	 * Non-final, as the app's backends.android.Keys extends it.
	 */
	public static class Keys {
		public static final int BACK = 4;
		public static final int MENU = 82;
		public static final int DEL = 67;
		public static final int NUM_0 = 7;
		public static final int NUM_1 = 8;
		public static final int NUM_2 = 9;
		public static final int NUM_3 = 10;
		public static final int NUM_4 = 11;
		public static final int NUM_5 = 12;
		public static final int NUM_6 = 13;
		public static final int NUM_7 = 14;
		public static final int NUM_8 = 15;
		public static final int NUM_9 = 16;

		public static final int KEYCODE_BACK = 4;
		public static final int KEYCODE_DEL = 67;
		public static final int KEYCODE_ENTER = 66;
		public static final int KEYCODE_DPAD_CENTER = 23;
		public static final int KEYCODE_DPAD_UP = 19;
		public static final int KEYCODE_DPAD_DOWN = 20;
		public static final int KEYCODE_DPAD_LEFT = 21;
		public static final int KEYCODE_DPAD_RIGHT = 22;
		public static final int KEYCODE_INFO = 165;
		public static final int KEYCODE_CHANNEL_UP = 166;
		public static final int KEYCODE_CHANNEL_DOWN = 167;
		public static final int KEYCODE_MEDIA_FAST_FORWARD = 90;
		public static final int KEYCODE_MEDIA_REWIND = 89;
		public static final int KEYCODE_MEDIA_PLAY = 126;
		public static final int KEYCODE_MEDIA_PAUSE = 127;
		public static final int KEYCODE_MEDIA_PLAY_PAUSE = 85;
		public static final int KEYCODE_MEDIA_STOP = 86;
		public static final int KEYCODE_PROG_RED = 183;
		public static final int KEYCODE_PROG_BLUE = 186;
	}
}
