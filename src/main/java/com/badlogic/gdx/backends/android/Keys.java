/*
 * Classifies raw key codes into remote-control roles for input handling, and extends the gdx key
 * table so its constants can be used unqualified. The is-methods each test one exact code or one
 * contiguous range. The like-methods widen a role to keys that can stand in for it, such as D-pad
 * directions acting as delete or channel keys. The isPlayback methods only forward to the basic
 * media checks, and isPlayback, likePlayback and likePlaybackPlayPause combine those checks into
 * wider groups.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Input;

public class Keys
extends com.badlogic.gdx.Input.Keys
{
	/**
	 * Extra code for the aspect-ratio key, compared directly by isAspectRatio and reached through
	 * isPlayback.
	 */
	public static final int MEDIA_ASPECT_RATIO = 301;

	public static boolean isMenu(int keyCode)          { return keyCode == Input.Keys.MENU; }
	public static boolean isInfoKey(int keyCode)       { return keyCode == KEYCODE_INFO; }
	public static boolean isFastForward(int keyCode)   { return keyCode == KEYCODE_MEDIA_FAST_FORWARD; }
	public static boolean isRewind(int keyCode)        { return keyCode == KEYCODE_MEDIA_REWIND; }
	public static boolean isPlay(int keyCode)          { return keyCode == KEYCODE_MEDIA_PLAY; }
	public static boolean isPause(int keyCode)         { return keyCode == KEYCODE_MEDIA_PAUSE; }
	public static boolean isPlayPause(int keyCode)     { return keyCode == KEYCODE_MEDIA_PLAY_PAUSE; }
	public static boolean isStop(int keyCode)          { return keyCode == KEYCODE_MEDIA_STOP; }
	public static boolean isRec(int keyCode)           { return keyCode == 130; }
	public static boolean isAspectRatio(int keyCode)   { return keyCode == MEDIA_ASPECT_RATIO; }

	/**
	 * Inclusive range test, so it holds only while the programmable color key codes run
	 * contiguously from red to blue.
	 */
	public static boolean isProgColorKey(int keyCode)  { return KEYCODE_PROG_RED <= keyCode && keyCode <= KEYCODE_PROG_BLUE; }
	public static boolean isHorzNav(int keyCode)       { return keyCode == KEYCODE_DPAD_LEFT || keyCode == KEYCODE_DPAD_RIGHT; }
	public static boolean isVertNav(int keyCode)       { return keyCode == KEYCODE_DPAD_UP || keyCode == KEYCODE_DPAD_DOWN; }
	/**
	 * Matches exactly the ten digit keys NUM_0 to NUM_9; every other code falls through to false.
	 */
	public static boolean isNum(int keyCode) {
		switch(keyCode) {
		case NUM_0: case NUM_1: case NUM_2: case NUM_3: case NUM_4: case NUM_5: case NUM_6: case NUM_7: case NUM_8: case NUM_9:
			return true;
		}
		return false;
	}

	public static boolean    likeEnter(int keyCode)       { return keyCode == KEYCODE_ENTER || keyCode == KEYCODE_DPAD_CENTER; }
	public static boolean    likeBack(int keyCode)        { return keyCode == KEYCODE_BACK; }
	/**
	 * D-pad left also counts as delete, so a caller that checks likeDel before isHorzNav will
	 * treat a left press as a deletion.
	 */
	public static boolean    likeDel(int keyCode)         { return keyCode == DEL || keyCode == KEYCODE_DEL || keyCode == KEYCODE_DPAD_LEFT; }
	/**
	 * D-pad up and down double as channel keys, which lets a plain D-pad remote change channels.
	 */
	public static boolean    likeChannelUp(int keyCode)   { return keyCode == KEYCODE_CHANNEL_UP || keyCode == KEYCODE_DPAD_UP; }
	public static boolean    likeChannelDown(int keyCode) { return keyCode == KEYCODE_CHANNEL_DOWN || keyCode == KEYCODE_DPAD_DOWN; }
	public static boolean    likeChannelDownUp(int keyCode)
	{
		return likeChannelDown(keyCode) || likeChannelUp(keyCode);
	}
	public static boolean    isPlaybackPlayPause(int keyCode)
	{
		return isPlayPause(keyCode);
	}
	public static boolean    isPlaybackPause(int keyCode)
	{
		return isPause(keyCode);
	}
	public static boolean    isPlaybackPlay(int keyCode)
	{
		return isPlay(keyCode);
	}
	public static boolean    isPlaybackFastForward(int keyCode)
	{
		return isFastForward(keyCode);
	}
	public static boolean    isPlaybackRewind(int keyCode)
	{
		return isRewind(keyCode);
	}
	public static boolean    isPlaybackStop(int keyCode)
	{
		return isStop(keyCode);
	}
	public static boolean    isPlaybackAspectRatio(int keyCode)
	{
		return isAspectRatio(keyCode);
	}
	public static boolean    isPlaybackRec(int keyCode)
	{
		return isRec(keyCode);
	}
	/**
	 * True for play/pause, pause, play, fast forward, rewind, stop and aspect ratio.
	 */
	public static boolean    isPlayback(int keyCode)
	{
		return isPlaybackPlayPause(keyCode) || isPlaybackPause(keyCode) || isPlaybackPlay(keyCode) ||
		isPlaybackFastForward(keyCode) || isPlaybackRewind(keyCode) || isPlaybackStop(keyCode) ||
		isAspectRatio(keyCode);
	}

	/**
	 * Widens the playback set with enter and D-pad center, so a confirm press can drive playback.
	 */
	public static boolean    likePlayback(int keyCode) {
		return isPlayback(keyCode) || likeEnter(keyCode);
	}

	public static boolean    likePlaybackPlayPause(int keyCode) {
		return isPlaybackPlayPause(keyCode) || likeEnter(keyCode);
	}
}
