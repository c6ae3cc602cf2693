/*
 * Provides one shared MPG image button, hidden at first, whose visibility follows whether the MPG
 * cache reports available events each time checkEvents is called.
 */
package tv.privara.frontstagesdk.mpg;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.MpgCache;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageButton;

public class MpgButton extends ImageButton {

	private static final int SIZE = MiscHelper.getIntPixelDimen(R.dimen.mpg_button_size);

	private static MpgButton sInstance;
	
	public static MpgButton getInstance() {
		if (sInstance == null)
			sInstance = new MpgButton();
		
		return sInstance;
	}
	
	private MpgButton() {
		super(null);
		// Kept out of layout passes, so its size, its own layout and its x of twice the default
		// margin are all fixed here.
		setShouldBeInLayoutProcess(false);
		setImageResource(R.drawable.mpg_trash);
		setSize(SIZE, SIZE);
		onLayout(SIZE, SIZE);
		x = MiscHelper.getDefaultMargin() * 2;
		visible = false;
	}

	public void checkEvents() {
		setVisibility(MpgCache.getInstance().hasAvailableEvents());
	}

	@Override
	public void setVisibility(boolean visible) {
		this.visible = visible;
	}
}
