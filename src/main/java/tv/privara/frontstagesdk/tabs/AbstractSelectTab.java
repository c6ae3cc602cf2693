/*
 * A tab that shows a single-choice list with a spinner centred over it. Selections from the list
 * reach the subclass through onChoiceSelectedInternal, but only while the tab is selectable.
 * blockUI and unblockUI dim the list, make it ignore touches and start or cancel a delayed
 * spinner. The list's touchable flag is the only record of the blocked state. Vertical navigation
 * key presses and enter-like key releases go to the list before the frame group gets them.
 */
package tv.privara.frontstagesdk.tabs;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public abstract class AbstractSelectTab<T> extends FrameGroup implements Tab,
			                                                             SingleChoiceList.ChoiceSelectedListener<T>,
			                                                             SingleChoiceList.TitleRetriever<T>,
			                                                             AbsList.ActiveItemChangeListener {
	private SingleChoiceList<T> mChoiceList;
	protected Spinner mSpinner;
	/**
	 * Posted with a delay by blockUI. It checks isUIBlocked when it runs, so if unblockUI has
	 * already run by then, the spinner is not shown.
	 */
	private Runnable mShowSpinnerRunnable = new Runnable() {
		@Override
		public void run() {
			if (isUIBlocked()) {
				mSpinner.setVisibility(1);
			}
		}
	};
    /**
     * Read only by onChoiceSelected. When false, list choices are swallowed before they reach the
     * subclass.
     */
    private boolean mIsSelectable = true;

	public AbstractSelectTab() {
		super(null);
		setDesiredSize(-1, -1);
		setLayoutWithGravity(true);
		mChoiceList = new SingleChoiceList<T>(null);
		mChoiceList.setDesiredSize(-1, -1);
		mChoiceList.setChoiceSelectedListener(this);
		mChoiceList.setTitleRetriever(this);
		mChoiceList.setActiveItemChangeListener(this);
		// The list is added before the spinner, so the spinner is drawn over the list.
		addActor(mChoiceList);
		mSpinner = new Spinner(null);
		mSpinner.setDesiredSize(-2, -2);
		mSpinner.setGravity(Gravity.CENTER);
		mSpinner.setVisibility(2);
		addActor(mSpinner);
	}

	/**
	 * The spinner appears only after MiscHelper's delay, so a short block never shows it.
	 * touchable doubles as the blocked flag that isUIBlocked reads.
	 */
	protected void blockUI() {
		mChoiceList.touchable = false;
		mChoiceList.color.a = 0.5f;
        GdxHelper.runOnGdxThread(mShowSpinnerRunnable, MiscHelper.getSpinnerShowDelay());
	}

	protected void unblockUI() {
        // The pending show is removed before the spinner is hidden, so a delayed run cannot bring
        // it back after unblocking.
        GdxHelper.removeRunnable(mShowSpinnerRunnable);
		mSpinner.setVisibility(2);
		mChoiceList.touchable = true;
		mChoiceList.color.a = 1;
	}

    public boolean isUIBlocked() {
        return !mChoiceList.touchable;
    }

	protected void setSelectedIndex(int index, boolean onTop) {
		mChoiceList.setSelectedIndex(index, onTop);
	}
	
	protected void setItems(List<T> items, T selectedItem, boolean triggerListener) {
		// Reset the selection before setting the new items.
		mChoiceList.setSelectedIndex(-1, false);
		mChoiceList.setItems(items, selectedItem, triggerListener);
	}

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setIsSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
    }

    public boolean isSelected() {
        return mChoiceList.isSelected();
    }

    @Override
	public boolean onChoiceSelected(SingleChoiceList<T> source, int index, T item) {
        // This short-circuits. While not selectable, the subclass is never called and the choice
        // reports false.
        return mIsSelectable && onChoiceSelectedInternal(source, index, item);
    }

	protected abstract boolean onChoiceSelectedInternal(SingleChoiceList<T> source, int index, T item);

    public void setShowCheck(boolean showCheck) {
		mChoiceList.setShowCheck(showCheck);
	}

	public void setCanSelectAlreadySelected(boolean canSelectAlreadySelected) {
		mChoiceList.setCanSelectAlreadySelected(canSelectAlreadySelected);
	}

    public void showBottomSpinner(boolean show) {
        mChoiceList.showSpinner(show);
    }

    @Override
	public void onTabShown() {}

	@Override
	public void onTabHide() {}

    @Override
    public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int oldPosition, Actor oldActiveItem, int newPosition, Actor newActiveItem) {}
	
	@Override
	public boolean keyDown(int keycode, int repeat) {
		// Only vertical navigation keys are offered to the list. Any key the list does not consume
		// falls through to the frame group.
		if (Keys.isVertNav(keycode) && GdxHelper.keyDown(mChoiceList, keycode, repeat))
			return true;

		return super.keyDown(keycode, repeat);
	}

	@Override
	public boolean keyUp(int keycode) {
		SingleChoiceList<T> cl = mChoiceList;

		// Enter-like releases go to the list first so it can confirm the active item.
		if (Keys.likeEnter(keycode) && GdxHelper.keyUp(cl, keycode))
			return true;

		return super.keyUp(keycode);
	}
}
