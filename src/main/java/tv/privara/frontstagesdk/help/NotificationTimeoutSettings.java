/*
 * Lets the user pick how long notifications stay visible from a fixed list of three durations.
 * onCreate reads the stored timeout, finds its index in TIMEOUTS and builds a vertical list whose
 * adapter renders one checkable label per duration, checking the row at mCurrentIndex. Picking a
 * different row updates the index and timeout, refreshes the list, saves the value to SharedPrefs,
 * asks the GL listener to update notification settings and closes the screen. onShowView shows a
 * hint popup each time the view is shown.
 */
package tv.privara.frontstagesdk.help;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.Arrays;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.CheckableTextView;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class NotificationTimeoutSettings extends AbstractScreen implements VerticalExpandableList.ExpandableItemClickListener {
	
	/**
	 * Milliseconds in one minute; TIMEOUTS, the stored setting and the label arithmetic are all in
	 * milliseconds.
	 */
	public static final long MINUTE = 60*1000;
	public static final long MSEC_IN_SEC = 1000;
	
	public static final long DEFAULT_NOTIFICATION_VISIBILITY_TIMEOUT = MiscHelper.getInt(R.integer.default_notification_visibility_timeout);
	
	private VerticalExpandableList mTimeoutList;
	/**
	 * The selected duration in ms and its position in TIMEOUTS; the click handler always changes
	 * them together.
	 */
	private long mCurrentTimeout = DEFAULT_NOTIFICATION_VISIBILITY_TIMEOUT;
	private int mCurrentIndex = 0;
	
	/**
	 * Must stay sorted ascending because onCreate locates the stored value with
	 * Arrays.binarySearch; a stored 30000 ms, for example, yields index 1.
	 */
	private static final long[] TIMEOUTS = new long[] {
		15*MSEC_IN_SEC,
		30*MSEC_IN_SEC,
		MINUTE
	};
	
	public static GLIntent createIntent() {
		return new GLIntent(NotificationTimeoutSettings.class);
	}

	public NotificationTimeoutSettings(GLListener glListener) {
		super(glListener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);
		
        setHubButton(true);
        setQuickChannelButton(true);
		
		mCurrentTimeout = SharedPrefs.getNotificationVisibilityTimeout();
		// binarySearch returns a real row index only when the stored value equals one of the
		// TIMEOUTS entries exactly.
		mCurrentIndex = Arrays.binarySearch(TIMEOUTS, mCurrentTimeout);
		
		mTimeoutList = new VerticalExpandableList(null);
		mTimeoutList.setDesiredSize(-1, -1);
		// The margin equals the popup message minimum height, the same popup type that onShowView
		// displays over this screen.
		mTimeoutList.setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
		mTimeoutList.setActiveItemTouchable(false);
		mTimeoutList.setExpandableItemClickListener(this);
		addActor(mTimeoutList);
		addKeyable(mTimeoutList);
	
		mTimeoutList.setAdapter(new ExpandableLoupeListAdapter() {

			@Override
			public int getItemCount() {
				return TIMEOUTS.length;
			}

			@Override
			public Actor getActor(int position, Actor convertView) {
				return createActor(false, position, convertView);
			}

			@Override
			public Actor getLoupeActor(int position, Actor convertView) {
				return createActor(true, position, convertView);
			}
			
			private FrameGroup createActor(boolean isLoupe, int position, Actor convertLayout) {
				FrameGroup linearLayout = (FrameGroup)convertLayout;
				// A row is built only when no layout is passed for reuse; a reused layout keeps
				// the label it was built with and only gets its check state set below.
				if (linearLayout == null) {
					CheckableTextView textView = new CheckableTextView(CHECKBOX_ID);
					textView.setDesiredSize(-2, -2);
					textView.setGravity(Gravity.CENTER);
					
					long timeout = TIMEOUTS[position];
					// Whole minutes use the minute format, anything shorter the second format:
					// 60000 ms gives timeout_min with 1, 15000 ms gives timeout_sec with 15.
					String text = timeout >= MINUTE ? TextHelper.getFmtString(R.string.timeout_min, timeout / MINUTE) 
													: TextHelper.getFmtString(R.string.timeout_sec, timeout / MSEC_IN_SEC);
					textView.setText(text);
					textView.setCheckOnLeft(false);
					textView.setBold(isLoupe);
					textView.setColor(MiscHelper.colorFrom(isLoupe ? R.color.active_color : R.color.non_active_color));
					
					linearLayout = new FrameGroup(null);
					linearLayout.setLayoutWithGravity(true);
					linearLayout.setDesiredSize(-1, -2);
					linearLayout.setMinimumSize(0, MiscHelper.getTouchMinSize());
					linearLayout.addActor(textView);
				}
				
				// Looked up by CHECKBOX_ID, which is why the text view is created with that id.
				CheckableTextView cb = (CheckableTextView)linearLayout.findActor(CHECKBOX_ID);
				cb.setChecked(position == mCurrentIndex);

				return linearLayout;
			}

			@Override
			public boolean isExpandable(int position) {
				return false;
			}

			@Override
			public Actor getExpandedActor(int position, Actor convertView) {
				return null;
			}
			
		});
		
		// Starts the list's active row at the stored selection, so the current timeout is focused
		// when the screen opens.
		mTimeoutList.setActiveIndex(mCurrentIndex);
	}
	
	private static final String CHECKBOX_ID = "CHECKBOX_ID";

	@Override
    public void onShowView() {
    	super.onShowView();
        PopupMessagesController.show(
        					PopupMessage
        						.getBuilder()
        						.setPopupType(PopupMessage.PopupType.SCREEN)
        						.setHeaderText(TextHelper.getString(R.string.timeout_hint_title))
        						.setBodyText(TextHelper.getString(R.string.timeout_hint_message))
        						.hideByClick(false)
        						.setHasBackground(true)
        						.build());
	}
	
	@Override
	public boolean onExpandableItemClickListener(AbsList absList,
			ExpandableLoupeListAdapter adapter, boolean pickState, int position,
			Actor itemView, Actor expandActor) {
		
		// Picking the already selected row does nothing; only a different row saves and closes.
		// notifyDataChanged runs first so the rows redraw with the new check before the screen
		// goes away.
		if (pickState && mCurrentIndex != position) {
			mCurrentIndex = position;
			mCurrentTimeout = TIMEOUTS[mCurrentIndex];
			adapter.notifyDataChanged();
        	SharedPrefs.setNotificationVisibilityTimeoutKey(mCurrentTimeout);
        	getGlListener().updateNotificationsSettings();
			close();
		}
		
		// Always false, whether or not the pick changed the setting.
		return false;
	}

}
