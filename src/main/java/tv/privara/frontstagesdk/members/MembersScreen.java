package tv.privara.frontstagesdk.members;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.SimpleTextLoupeListAdapter;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

/**
 * Main screen of Members module
 */
public class MembersScreen extends AbstractScreen {
    /**
     * Position 0 of this list is always the "Create member" entry; positions from 1 on hold
     * members in the order the cache returns them.
     */
    VerticalExpandableList mMembersList;
    /** Adapter for list of members */
    SimpleTextLoupeListAdapter<Member> mAdapter;

    /** Popup shown when user tries to enter the screen */
    private PinPopup mPinPopup;

    public MembersScreen(GLListener listener) {
        super(listener);
    }

    /**
     * The adapter is not created here but in onShowView, so it is rebuilt from the cache every
     * time the screen is shown.
     */
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        setHubButton(true);
        setQuickChannelButton(true);

        mMembersList = new VerticalExpandableList(null);
        mMembersList.setDesiredSize(-1, -1);
        mMembersList.setActiveItemTouchable(false);
        mMembersList.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
            @Override
            public boolean onExpandableItemClickListener(AbsList absList, ExpandableLoupeListAdapter expandableLoupeListAdapter,
                                                         boolean clicked, int position, Actor expandedView, Actor expandableView) {
                if (clicked) {
                    // Position 0 is the dummy entry added by getMembers, so no member is passed
                    // and the info screen opens for a new member.
                    if (position == 0)
                        // Start screen for new member
                        startScreen(MemberInfoScreen.createIntent(null, true, true, mInfoScreenCallback));
                    else {
                        // Start screen for existing member
                        Member member = (Member) expandableLoupeListAdapter.getItem(position);
                        // Passing mInfoScreenCallback lets the info screen mark its return, so the
                        // PIN popup is not asked again when this screen reappears.
                        startScreen(MemberInfoScreen.createIntent(member, true, false, mInfoScreenCallback));
                    }

                    // Only a click is consumed here; other notifications return false.
                    return true;
                }
                return false;
            }
        });
        addActor(mMembersList);
        addKeyable(mMembersList);


        // Set up popup shown on screen apper
        mPinPopup = new PinPopup();
        // Neither dismissable nor cancelable, so the list stays behind the popup until a PIN of a
        // known member is entered.
        mPinPopup.setDismissable(false);
        mPinPopup.setCancelable(false);
        mPinPopup.setHintMessage(TextHelper.getUpperCaseString(R.string.members_authorization_hint),
                TextHelper.getUpperCaseString(R.string.members_authoraization_hint_body));
        mPinPopup.setPinEnteredCallback(new PinPopup.PinEnteredCallback() {
            @Override
            public void onPinEntered(Member member) {
                // Log about entering pin
                AnalyticsManager.pinVerifyEvent(member != null && member.isMain());

                // Check whether the pin belongs to known member and permit to enter
                // the screen in such case. Show error message otherwise.
                if (member != null) {
                    // If is main member, just hide popup. Else close current instance and start
                    // member screen by means of received member object as args.
                    if (member.isMain())
                        mPinPopup.dismiss();
                    else {
                        // Make this screen go background as it won't be used here anymore
                        close();
                        // No callback is passed because this screen has just been closed and will
                        // not show the list again.
                        startScreen(MemberInfoScreen.createIntent(member, false, false, null));
                    }
                } else {
                    // A null member means the PIN matched no member; the popup stays open with an
                    // error.
                    mPinPopup.showErrorMessage(TextHelper.getString(R.string.members_user_not_found), TextHelper.getString(R.string.members_verify_pin));
                }
            }
        });

        // onSuccess uses mAdapter, so this relies on onShowView having created the adapter before
        // the update finishes. Errors are ignored and the list keeps the cached members.
        MembersCache.getInstance().updateMembers(new MembersCache.OperationCallback() {
            @Override
            public void onSuccess(int requestId) {
                // Reset list content
                mAdapter.setItems(getMembers());
            }

            @Override
            public void onError(ExceptionWithErrorCode cause, int requestId) {
            }
        }, 0);
    }

    /**
     * Set up list adapter
     */
    private void setAdapter() {
        // Create adapter to show the titles of members
        // The first item in the adapter is always "Create member" item
        mAdapter = new SimpleTextLoupeListAdapter<Member>(getMembers()) {
            @Override
            protected String getText(int position) {
                // Position 0 is the dummy member built from an empty JSON object, so its name is
                // never read.
                if (position == 0)
                    return TextHelper.getUpperCaseString(R.string.members_create);
                else {
                    Member member = getItem(position);
                    return TextHelper.upperCaseString(member.name);
                }
            }

            @Override
            public Actor getExpandedActor(int position, Actor holder) {
                // A new layout is built on every call, so the age and budget lines always belong
                // to the member at this position.
                // Create material (expanded) layout: first line is age, second is monthly budget
                LinearGroup expand = new LinearGroup(null);
                expand.setMargin(0, 0, MiscHelper.getDefaultMargin(), 0);
                expand.setOrientation(1);
                expand.setBaseLineAligned(true);

                Member member = getItem(position);

                // First line is age
                TextActor text = new TextActor(null);
                text.setResourceFontSize(R.dimen.default_font_size_large);
                text.setText(TextHelper.buildTextWithDelimeter(TextHelper.getString(R.string.members_tab_age), ": "
                        , TextHelper.getMemberPrLevel(member.getParentLevel())));
                expand.addActor(text);

                // Second is monthly budget
                text = new TextActor(null);
                text.setResourceFontSize(R.dimen.default_font_size_large);
                String noLimit = TextHelper.getString(R.string.members_no_limit);
                text.setText(TextHelper.buildTextWithDelimeter(TextHelper.getString(R.string.members_tab_bugdet), ": ",
                        member.spendingLimit != -1 ? TextHelper.getPriceWithCurrency(member.spendingLimit) : noLimit));
                expand.addActor(text);

                return expand;
            }

            @Override
            public boolean isExpandable(int position) {
                // "Create member" item shouldn't be expandable
                return position != 0;
            }
        };
        // Replaces any earlier adapter, so the list shows the cache as it is at this moment.
        mMembersList.setAdapter(mAdapter);
    }

    /**
     * Set on info screens opened from the list so that coming back does not ask for the PIN again.
     */
    private MemberInfoScreen.Callback mInfoScreenCallback = new MemberInfoScreen.Callback() {
        @Override
        public void onReturn() {
            returnedFromInfoScreen = true;
        }
    };
    private boolean returnedFromInfoScreen = false;

    @Override
    public void onShowView() {
        super.onShowView();
        setAdapter();
        // The flag is consumed once; any other show, including the first one, shows the PIN popup.
        if (returnedFromInfoScreen) {
            returnedFromInfoScreen = false;
        } else {
            mPinPopup.show();
        }
    }

    /**
     * Return list of members to be shown by list
     */
    private List<Member> getMembers() {
        // Copied into a new list so that adding the dummy entry does not change the cache's own
        // list.
        LinkedList<Member> ls = new LinkedList<>(MembersCache.getInstance().getMembers());

        // Extend members list with dummy entry that should be shown first
        ls.addFirst(new Member(new JSONObject()));

        return ls;
    }

    @Override
    public boolean isQuickChannelInputAllowed() {
        // Quick channel input is blocked while the PIN popup is on screen.
        return !mPinPopup.isShowing();
    }
}
