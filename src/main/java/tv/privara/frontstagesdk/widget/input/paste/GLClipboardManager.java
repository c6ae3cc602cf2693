/*
 * Wraps the platform ClipboardManager as a process-wide singleton that reports whether the primary
 * clip holds plain text or HTML, reads the text of its first item as a String, and caches one
 * PastePopup. init must run before getInstance, which otherwise throws IllegalStateException. A
 * second init call is ignored and keeps the first ClipboardManager. languageChanged drops the
 * cached popup so that getPastePopup builds a new one.
 */
package tv.privara.frontstagesdk.widget.input.paste;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;

import tv.privara.frontstagesdk.util.Log;

public class GLClipboardManager {

	private static GLClipboardManager ourInstance;
	
	private ClipboardManager mClipboardManager;
	private PastePopup mPastePopup;
	
	static private void printMimeTypes(ClipDescription description) {
		int count = description.getMimeTypeCount();
		for (int i = 0; i < count; i++)
			Log.d(Log.GL, "Clip mime type ", i, " =", description.getMimeType(i));
	}
	
	public static GLClipboardManager getInstance() {
		if (ourInstance == null)
			throw new IllegalStateException("GLClipboardManager isn't init");
		return ourInstance;
	}
	
	public static void init(ClipboardManager clipboardManager) {
		if (ourInstance == null)
			ourInstance = new GLClipboardManager(clipboardManager);
	}

	private GLClipboardManager(ClipboardManager clipboardManager) {
		mClipboardManager = clipboardManager;
	}

	public boolean clipboardHasPastableText() {
		if (mClipboardManager.hasPrimaryClip()) {
			ClipDescription clipDescription = mClipboardManager.getPrimaryClipDescription();
			// Either MIME type counts as pastable. Any other clip has its types logged and the
			// method falls through to false.
			if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))
				return true;
			else
				//for debug
				printMimeTypes(clipDescription);
		}
		
		return false;
	}
	
	/**
	 * With onlyPastable true, null comes back when the clip holds neither plain text nor HTML.
	 * With false the type check is skipped, and only the first item is read in either case.
	 */
	public String getPastebleTextFromClipboard(boolean onlyPastable) {
		if (onlyPastable && !clipboardHasPastableText())
			return null;
		
		ClipData clipData = mClipboardManager.getPrimaryClip();
		ClipData.Item item = clipData.getItemAt(0);
		
		return item.getText().toString();
	}
	
	/**
	 * The popup is built lazily, so after languageChanged its paste label is read again from
	 * resources.
	 */
	public PastePopup getPastePopup() {
		if (mPastePopup == null)
			mPastePopup = new PastePopup();
		
		return mPastePopup;
	}
	
	public void languageChanged() {
		mPastePopup = null;
	}
}
