/*
 * Lets the user switch notification categories on and off, stored as one integer bitmask in which
 * each NotificationType owns one bit (0x1, 0x2, 0x4, 0x8). onCreate loads the mask from
 * SharedPrefs, fills mTypes through setTypes and builds a list whose adapter checks each row whose
 * bit is set in mTypeMask. Picking a row flips that row's bit, refreshes the list, saves the mask
 * and asks the GL listener to update notification settings, leaving the screen open. The reminder
 * row appears only when the application policies allow reminders, so list positions depend on that
 * flag.
 */
package tv.privara.frontstagesdk.help;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.CheckableTextView;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class NotificationTypeSettings extends AbstractScreen implements VerticalExpandableList.ExpandableItemClickListener {

	public static final NotificationType NOTIFICATION_NEWS_TYPE 			= new NotificationType(R.string.notification_news_type, 			0x1);
	public static final NotificationType NOTIFICATION_PROGRAM_REMINDER_TYPE = new NotificationType(R.string.notification_reminder_type, 			0x2);
	public static final NotificationType NOTIFICATION_USER_CHANGED_TYPE 	= new NotificationType(R.string.notification_household_type,		0x4);
	public static final NotificationType NOTIFICATION_PACK_SUBSCRIBED_TYPE 	= new NotificationType(R.string.notification_channels_packages_type,0x8);
	
	/**
	 * Read once when the class is initialised, so a later policy change does not add or remove the
	 * reminder row.
	 */
	private static final boolean REMINDS_ALLOWED = TheApplication.getPolicies().isRemindsAllowed();
	
	/**
	 * Used only until onCreate replaces mTypeMask with the saved mask.
	 */
	public static final int DEFAULT_ALLOWED_NOTIFICATIONS_MASK = MiscHelper.getInt(R.integer.default_allowed_notifications_mask);
	
	private VerticalExpandableList mTypesList;
	private ArrayList<NotificationType> mTypes = new ArrayList<NotificationType>();
	private int mTypeMask = DEFAULT_ALLOWED_NOTIFICATIONS_MASK;
	
	public static GLIntent createIntent() {
		return new GLIntent(NotificationTypeSettings.class);
	}

	public NotificationTypeSettings(GLListener glListener) {
		super(glListener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);

        setHubButton(true);
        setQuickChannelButton(true);
		
		mTypeMask = SharedPrefs.getAllowedNotificationsMask();
		
		// Must run before the adapter is set, since getItemCount and createActor both read mTypes.
		setTypes();
		
		mTypesList = new VerticalExpandableList(null);

		CheckableTextView textView = new CheckableTextView(null);
		// An empty text view is measured with zero specs to get its height; the list is then sized
		// to the screen height plus that amount.
		textView.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
		int maxHeight = getHeight() + textView.getMeasuredHeight();
		mTypesList.setDesiredSize(-1, maxHeight);
		
		mTypesList.setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
		mTypesList.setActiveItemTouchable(false);
		mTypesList.setExpandableItemClickListener(this);
		addActor(mTypesList);
		addKeyable(mTypesList);

		mTypesList.setAdapter(new ExpandableLoupeListAdapter() {

			@Override
			public int getItemCount() {
				return mTypes.size();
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
				// Layouts are built only when none is passed for reuse; a reused one keeps its
				// title and only has its check state refreshed below.
				if (linearLayout == null) {
					
					CheckableTextView tv = new CheckableTextView(CHECKBOX_ID);
					tv.setDesiredSize(-2, -2);
					tv.setGravity(Gravity.CENTER);
					tv.setText(mTypes.get(position).getTitle());
					tv.setCheckOnLeft(false);
					tv.setColor(MiscHelper.colorFrom(isLoupe ? R.color.active_color : R.color.non_active_color));
					tv.setBold(isLoupe);
					
					linearLayout = new FrameGroup(null);
					linearLayout.setLayoutWithGravity(true);
					linearLayout.setDesiredSize(-1, -2);
					linearLayout.setMinimumSize(0, MiscHelper.getTouchMinSize());
					linearLayout.addActor(tv);
				}
				
				CheckableTextView cb = (CheckableTextView)linearLayout.findActor(CHECKBOX_ID);
				// Checked when the type's bit is in mTypeMask: with mask 5 (0x1 | 0x4) the news
				// and user-changed rows are checked, the reminder and packages rows are not.
				cb.setChecked((mTypes.get(position).mask & mTypeMask) != 0);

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
	}
	
	/**
	 * The order of adds is the row order; without reminders the list has three rows and position 1
	 * is the user-changed type.
	 */
	private void setTypes() {
		
		mTypes.clear();
		
		mTypes.add(NOTIFICATION_NEWS_TYPE);
		if (REMINDS_ALLOWED) {
			mTypes.add(NOTIFICATION_PROGRAM_REMINDER_TYPE);
		}
		mTypes.add(NOTIFICATION_USER_CHANGED_TYPE);
		mTypes.add(NOTIFICATION_PACK_SUBSCRIBED_TYPE);
	}

	/**
	 * Pairs a category's title resource with its single bit in the allowed-notifications mask.
	 */
	public static class NotificationType {
		private int mTitleResId;
		public int mask;
		
		public NotificationType(int titleResId, int mask) {
			mTitleResId = titleResId;
			this.mask = mask;
		}
		
		/**
		 * Resolves the title string on each call rather than once at construction.
		 */
		public String getTitle() {
			return TextHelper.getString(mTitleResId);
		}
	}
	
	private static final String CHECKBOX_ID = "CHECKBOX_ID";

	@Override
    public void onShowView() {
    	super.onShowView();
        PopupMessagesController.show(
        					PopupMessage
        						.getBuilder()
        						.setPopupType(PopupMessage.PopupType.SCREEN)
        						.setHeaderText(TextHelper.getString(R.string.notification_types_hint_title))
        						.setBodyText(TextHelper.getString(R.string.notification_types_hint_message))
        						.hideByClick(false)
        						.setHasBackground(true)
        						.build());
	}
	
	@Override
	public boolean onExpandableItemClickListener(AbsList parent,
			ExpandableLoupeListAdapter adapter, boolean pickState, int position,
			Actor itemView, Actor expandActor) {
		
        if (pickState) {
        	
        	int mask = mTypes.get(position).mask;
        	// Toggles the row's bit: a set bit is cleared, a clear bit is set. With mTypeMask 5,
        	// picking reminder (0x2) gives 7, picking news (0x1) gives 4.
        	if ((mTypeMask & mask) > 0) {
        		mTypeMask = mTypeMask & ~mask;
        	} else {
        		mTypeMask = mTypeMask | mask;
        	}
        	adapter.notifyDataChanged();
        	
        	// Saved on every toggle rather than when the screen is left, and the screen stays open
        	// for further changes.
        	SharedPrefs.setAllowedNotificationsMask(mTypeMask);
        	getGlListener().updateNotificationsSettings();
        }
		
        // Always false, for picks and non-picks alike.
        return false;
	}
}
