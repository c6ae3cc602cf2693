/*
 * Text loupe list adapter over hub rows. Each row's label is its raw name in upper case. Each row
 * reports whether it expands and builds its own expanded actor, given the GLListener, the reuse
 * actor and the one HubCircularHelper this adapter passes to every row. Items, labels and the
 * count are read by position from the list given to the constructor, the same reference passed to
 * setItems.
 */
package tv.privara.frontstagesdk.hubmenu;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.hub.rows.AbstractHubRow;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.adapter.SimpleTextLoupeListAdapter;

public class HubAdapter extends SimpleTextLoupeListAdapter<AbstractHubRow> {

	private List<AbstractHubRow> mHubList;
	private GLListener mGLListener;
	/**
	 * Created once per adapter and shared by every row's expanded actor.
	 */
	private HubCircularHelper mHubCircularHelper = new HubCircularHelper();
	
	public HubAdapter(GLListener glListener, List<AbstractHubRow> hubList) {
		mHubList = hubList;
		mGLListener = glListener;
		setFontStyle(TextActor.FontStyle.ExLt);
		setTextHeight(-2); // WRAP_CONTENT
		setFontSize(SizeHelper.getDPScaledDimen(R.dimen.hub_font_size2));
		setTextMinHeight(0);
		setItems(hubList);
	}
	
	@Override
	public AbstractHubRow getItem(int position) {
		return mHubList.get(position);
	}
	
	@Override
	protected String getText(int position) {
		return getItem(position).getRawName().toUpperCase();
	}
	
	@Override
	public Actor getExpandedActor(int position, Actor reuseActor) {
		return getItem(position).getActor(mGLListener, reuseActor, mHubCircularHelper);
	}

	@Override
	public int getItemCount() {
		return mHubList.size();
	}
	
	@Override
	public boolean isExpandable(int position) {
		return getItem(position).isExpandable();
	}
}
