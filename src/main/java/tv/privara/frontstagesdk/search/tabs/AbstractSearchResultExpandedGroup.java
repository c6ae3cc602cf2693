/*
 * Lays out an expanded search result as a poster list framed together with a decorator, a
 * single-line name text, and an optional extra actor from the subclass. Subclasses implement
 * setItems by calling the three-argument setItems with poster sizes, which builds the children
 * through init and then installs the subclass adapter. The group listens to the list's active-item
 * and click events and updates the name text through getItemName. Key events go to the poster list
 * first and reach the group's own handling only when the list does not consume them.
 */
package tv.privara.frontstagesdk.search.tabs;

import android.view.Gravity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.PosterListDecorator;

abstract public class AbstractSearchResultExpandedGroup<T> extends LinearGroup
        implements AbsList.ActiveItemChangeListener, AbsList.ItemClickListener {

    /**
     * Computed once when the class loads and shared by subclasses for their icon sizes.
     */
    public static final int DETAILED_ICON_SIZE;

    static {
        DETAILED_ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.search_detailed_icon_size);
    }

    protected GLListener mGLListener;

    protected HorizontalList mPosterList;
    protected PosterListDecorator mPosterListDecorator;
    protected TextActor mItemName;

    public AbstractSearchResultExpandedGroup(GLListener glListener) {
        super(null);
        mGLListener = glListener;
        setOrientation(1);
        setBaseLineAligned(true);
        setDividerSize(MiscHelper.getPixelDimen(R.dimen.default_double_components_margin));
        setMargin(0, 0, MiscHelper.getPixelDimen(R.dimen.default_components_margin), 0);
    }

    abstract protected AbstractPosterAdapter<T> getItemsAdapter(List<T> items);

    abstract protected String getItemName(T item);

    abstract protected Actor getAdditionalActor();

    abstract public void setItems(List<T> items);

    /**
     * Builds the children in order: poster frame, name text, then the subclass's extra actor if it
     * is non-null. mPosterList and mItemName stay null until this has run.
     */
    protected void init(int posterWidth, int posterHeight) {
        FrameGroup posterFrame = new FrameGroup(null);
        posterFrame.setDesiredSize(-1, posterHeight);
        posterFrame.setLayoutWithGravity(true);
        posterFrame.setMargin(0, 0, 0, PosterListDecorator.FOCUS_HEIGHT);
        addActor(posterFrame);

        mPosterList = new HorizontalList(null);
        mPosterList.setDesiredSize(-1, -1);
        mPosterList.setGravity(Gravity.CENTER);
        mPosterList.setBackgroundColor(Color.BLACK);
        mPosterList.setUserNotifyFirstActiveChangedForce(true);
        mPosterList.setNotifyAdapterOnChanged(true);
        // The group itself receives active-item and click callbacks, which subclasses extend by
        // overriding and calling super.
        mPosterList.setActiveItemChangeListener(this);
        mPosterList.setItemClickListener(this);
        posterFrame.addActor(mPosterList);

        mPosterListDecorator = new PosterListDecorator(null);
        // The decorator takes the size of one poster while the list fills the frame; both are
        // centred in the frame.
        mPosterListDecorator.setDesiredSize(posterWidth, posterHeight);
        mPosterListDecorator.setGravity(Gravity.CENTER);
        posterFrame.addActor(mPosterListDecorator);

        mItemName = new TextActor(null);
        mItemName.setDesiredSize(-1, -2);
        mItemName.setAlignment(BitmapFont.HAlignment.CENTER);
        mItemName.setDPScaledResourceFontSize(R.dimen.material_font_size_title);
        mItemName.setFontStyle(TextActor.FontStyle.BOLD);
        mItemName.setSingleLine(true);
        mItemName.setScrollHorizontal(true);
        addActor(mItemName);
        // Called here rather than from the constructor, so any subclass fields this assigns are
        // not overwritten by the subclass's own field initialisation.
        Actor additional = getAdditionalActor();
        if (additional != null) {
            addActor(additional);
        }
    }

    protected void setItems(List<T> items, int posterWidth, int posterHeight) {
        init(posterWidth, posterHeight);
        // The adapter is set only after init, so the listeners registered there are already in
        // place for any notification the new adapter triggers.
        mPosterList.setAdapter(getItemsAdapter(items));
    }

    protected T getItem(int position) {
        // Unchecked cast: the adapter comes from getItemsAdapter over the list given to setItems,
        // so position indexes that list.
        return (T) mPosterList.getAdapter().getItem(position);
    }

    @Override
    public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean touch, int position, Actor actor) {
        return false;
    }

    @Override
    public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int oldPosition, Actor oldItem, int position, Actor newItem) {
        // Reads the item from the adapter passed with the callback rather than through getItem.
        mItemName.setText(getItemName((T) adapter.getItem(position)));
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // Short-circuit: super.keyDown runs only when the poster list returns false.
        return mPosterList.keyDown(keycode, character) || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return mPosterList.keyUp(keycode) || super.keyUp(keycode);
    }
}
