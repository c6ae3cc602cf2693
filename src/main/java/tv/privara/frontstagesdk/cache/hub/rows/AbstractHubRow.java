package tv.privara.frontstagesdk.cache.hub.rows;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.hubmenu.HubCircularHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public abstract class AbstractHubRow {

	private String mRawName = "";
	/**
	 * Stays 0 until a subclass or caller sets it.
	 */
	private int mDefaultIndex = 0;

	public AbstractHubRow(int rid) {
		// Resolved once here, so the row's name does not follow later changes to the string
		// resource.
		mRawName = TextHelper.getString(rid);
	}

	/**
	 * @return text of the hub row's string resource
	 */
	public String getRawName() {
		return mRawName;
	}

	/**
	 * Default absolute index on the layout
	 * @param defaultIndex
	 */
	public void setDefaultIndex(int defaultIndex) {
		mDefaultIndex = defaultIndex;
	}

	public int getDefaultIndex() {
		return mDefaultIndex;
	}

	/**
	 * Tells the hub whether this row can be opened to show items.
	 */
	public abstract boolean isExpandable();

	/**
	 * Construct (if actor is null) and return actor instance.
	 * @param parent GLListener
	 * @param actor actor for content providing
	 * @param helper
	 * @return actor instance
	 */
	public abstract Actor getActor(GLListener parent, Actor actor,
			HubCircularHelper helper);

}
