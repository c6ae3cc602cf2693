/*
 * Shows a tabbed screen that creates, edits or deletes a member. createIntent packs the member,
 * the admin flag, the new-member flag and a callback into a ScreenConfigurator that travels in the
 * GLIntent. onCreate copies those values into a MemberMediator, which the tabs reach through
 * getMemberMediator, and builds the tab list. Selecting a create, update or delete tab opens a
 * confirmation popup whose action button calls createMember, updateMember or deleteMember. Each of
 * these shows the spinner and calls MembersCache with this screen as the OperationCallback.
 * onSuccess then fires the callback's onReturn and closes the screen, while onError shows the
 * error and offers the hint again.
 */
package tv.privara.frontstagesdk.members;

import android.support.annotation.Nullable;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.members.tabs.AgeTab;
import tv.privara.frontstagesdk.members.tabs.BudgetTab;
import tv.privara.frontstagesdk.members.tabs.NameTab;
import tv.privara.frontstagesdk.members.tabs.PinTab;
import tv.privara.frontstagesdk.members.tabs.SimpleAgeTab;
import tv.privara.frontstagesdk.members.tabs.SimpleTab;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.SpinnerPopup;

/**
 * Экран информации об участнике
 */
public class MemberInfoScreen extends AbstractTabScreen implements MembersCache.OperationCallback
{
    /**
     * TAG marks save and create hints raised by displaySaveHintIfNeeded, while CONFIRM_TAG marks
     * hints raised by selecting a tab, so onTabChanged can hide the second kind without touching
     * the first.
     */
    public static final String TAG = PopupMessage.makeTag(MemberInfoScreen.class, "");
    public static final String CONFIRM_TAG = PopupMessage.makeTag(MemberInfoScreen.class, "Confirm");

    /* Вкладки параметров */
    public static final int
            NAME_TAB     = 0,
            AGE_TAB      = 1,
            PIN_TAB      = 2,
            BUDGET_TAB   = 3;
    /** Вкладки для изменений данных */
    public static final int
            CREATE_TAB  = 4,
            UPDATE_TAB  = 5,
            DELETE_TAB  = 6;
    /* Типы запросов на изменение данных */
    public static final int
            CREATE_TOKEN = 0,
            UPDATE_TOKEN = 1,
            DELETE_TOKEN = 2;
    /**
     * Holds tab ids, not positions; the adapter maps a position to an id. Arrays.asList gives a
     * fixed-size list, so onCreate copies it into an ArrayList before appending action tabs.
     */
    public static final List<Integer> CONTENT_TABS = Arrays.asList(NAME_TAB, AGE_TAB, PIN_TAB, BUDGET_TAB);


    /**
     * Created in onCreate and null before it; every tab reads and writes the same working copy of
     * the member's fields through it.
     */
    private MemberMediator mMemberMediator;

    /**
     * A null callback is ignored by setCallback and leaves Callback.STUB in place, so the later
     * getCallback().onReturn() calls have a non-null target.
     */
    public static GLIntent createIntent(Member member, boolean isAdmin, boolean isNewUser, @Nullable Callback callback)
    {
        GLIntent intent = new GLIntent(MemberInfoScreen.class);
        intent.setScreenConfigurator(
                new ScreenConfigurator()
                        .setMember(member)
                        .setIsAdminMode(isAdmin)
                        .setCreateUser(isNewUser)
                        .setCallback(callback)
        );

        return intent;
    }

    public MemberInfoScreen(GLListener listener)
    {
        super(listener);
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration()
    {
        // The cast assumes the intent was built by createIntent; a configurator of another type
        // would throw ClassCastException here.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public void onCreate(GLIntent intent)
    {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);
        ScreenConfigurator configuration = getScreenConfiguration();
        boolean isAdminMode = configuration.isAdminMode();
        Member member = configuration.getMember();
        boolean isNewMember = configuration.isCreateUser();
        // A local copy is needed because the action tabs are appended per screen and the shared
        // constant list must not change.
        final List<Integer> tabs = new ArrayList<>(CONTENT_TABS);
        mMemberMediator = new MemberMediator();
        mMemberMediator.setAdminMode(isAdminMode);
        mMemberMediator.setNewUser(isNewMember);
        mMemberMediator.setEditingMember(member);
        // Action tabs follow the four content tabs. Example: an admin on STB editing an existing,
        // non-main member gets NAME, AGE, PIN, BUDGET, UPDATE, DELETE (six tabs). A non-admin off
        // STB gets only the four content tabs and saves through displaySaveHintIfNeeded.
        if (TheApplication.isStb() && mMemberMediator.isNewUser())
            tabs.add(CREATE_TAB);
        if (TheApplication.isStb() && !mMemberMediator.isNewUser())
            tabs.add(UPDATE_TAB);
        if (mMemberMediator.isAdminMode() && !mMemberMediator.isMain()&& !mMemberMediator.isNewUser())
            tabs.add(DELETE_TAB);
        setAdapter(
                new TabAdapter()
                {
                    @Override
                    public Integer getItem(int position)
                    {
                        return tabs.get(position);
                    }

                    @Override
                    public String getPageTitle(int position)
                    {
                        switch (getItem(position)){
                            case BUDGET_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_bugdet);
                            case AGE_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_age);
                            case NAME_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_name);
                            case PIN_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_pincode);
                            case CREATE_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_create);
                            case UPDATE_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_save);
                            case DELETE_TAB:
                                return TextHelper.getUpperCaseString(R.string.members_tab_remove);
                            default:
                                return "";
                        }
                    }

                    @Override
                    public Actor getActor(final int position, Actor contentActor)
                    {
                        // Returns an actor that already exists, so a tab's content and its edited
                        // state are not rebuilt each time it is shown.
                        if (contentActor != null)
                            return contentActor;
                        switch (getItem(position)){
                            case BUDGET_TAB:
                                return new BudgetTab(MemberInfoScreen.this);
                            case AGE_TAB:
                                // Admins get the full age editor and other users the simple one.
                                return mMemberMediator.isAdminMode() ? new AgeTab(MemberInfoScreen.this) : new SimpleAgeTab(MemberInfoScreen.this);
                            case NAME_TAB:
                                return new NameTab(MemberInfoScreen.this);
                            case PIN_TAB:
                                return new PinTab(MemberInfoScreen.this);
                            case CREATE_TAB:
                            case UPDATE_TAB:
                            case DELETE_TAB:
                                // The action tabs only need a placeholder; their work is started
                                // from onTabChanged.
                                return new SimpleTab(MemberInfoScreen.this);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public int getItemCount()
                    {
                        return tabs.size();
                    }
                }
        );
    }

    public MemberMediator getMemberMediator()
    {
        return mMemberMediator;
    }

    /**
     * Offers a hint only off STB, and only when some field differs from the original and all
     * fields pass validation. It shows the create hint for a new member and the save hint
     * otherwise. The return value tells the caller whether a popup was shown; for example, an
     * unchanged member returns false and shows nothing.
     */
    public boolean displaySaveHintIfNeeded()
    {
        if (!TheApplication.isStb() && mMemberMediator.isSomeFieldChanged() && mMemberMediator.validateFields() == MemberMediator.ValidateResult.OK)
        {
            if (mMemberMediator.isNewUser())
                showCreateHint(TAG);
            else
                showSaveHint(TAG);
            return true;
        }
        return false;
    }

    /**
     * Built once when the class loads; off STB a ">" is appended to the confirmation text.
     */
    private static final String CONFIRM = TextHelper.getUpperCaseString(R.string.members_confirm_changes) + (TheApplication.isStb() ? "" : ">");

    private void showRemoveHint(final String tag)
    {
        PopupMessagesController.show(
                PopupMessage.getBuilder()
                        .setHeaderText(TextHelper.getUpperCaseString(R.string.members_delete_user))
                        .setBodyText(CONFIRM)
                        .setClickListener(new PopupMessage.MessageClickListener(){
                            @Override
                            public boolean onMessageClick(boolean isActionButton, PopupMessage popupMessage)
                            {
                                if (isActionButton)
                                {
                                    // Deletion runs without field validation, unlike create and
                                    // update.
                                    deleteMember();
                                    return true;
                                }
                                return false;
                            }
                        })
                        .setTag(tag)
                        .build()
        );
    }

    public void showSaveHint(final String tag)
    {
        PopupMessagesController.show(
                PopupMessage.getBuilder()
                        .setHeaderText(TextHelper.getString(R.string.members_save_changes))
                        .setBodyText(CONFIRM)
                        .setClickListener(new PopupMessage.MessageClickListener()
                        {
                            @Override
                            public boolean onMessageClick(boolean isActionButton, PopupMessage popupMessage)
                            {
                                if(isActionButton)
                                {
                                    updateMember();
                                    // Unlike the remove hint, the value returned after the action
                                    // button depends on the platform.
                                    return !TheApplication.isStb();
                                }
                                return false;
                            }
                        })
                        .setTag(tag)
                        .build()
        );
    }

    public void showCreateHint(final String tag)
    {
        PopupMessagesController.show(
                PopupMessage.getBuilder()
                        .setHeaderText(TextHelper.getString(R.string.members_create_user))
                        .setBodyText(CONFIRM)
                        .setClickListener(new PopupMessage.MessageClickListener()
                        {
                            @Override
                            public boolean onMessageClick(boolean isActionButton, PopupMessage popupMessage)
                            {
                                if(isActionButton)
                                {
                                    createMember();
                                    return !TheApplication.isStb();
                                }
                                return false;
                            }
                        })
                        .setTag(tag)
                        .build()
        );
    }

    @Override
    protected void onTabChanged(int oldActiveTab, int activeTab)
    {
        super.onTabChanged(oldActiveTab, activeTab);

        // Clears any earlier confirmation or validation popup first, so switching tabs never
        // leaves a stale popup on screen.
        PopupMessagesController.hideAllTags(CONFIRM_TAG, MemberMediator.TAG);

        // getItem yields the Integer tab id; the cast makes == compare the unboxed int value.
        if ((Integer) mTabAdapter.getItem(activeTab) == CREATE_TAB)
        { // Создание пользователя
            // With false, an invalid field shows a validation popup that does not hide on click,
            // and no confirmation appears.
            if (mMemberMediator.validateProcess(false))
                showCreateHint(CONFIRM_TAG);
        }
        else if ((Integer) mTabAdapter.getItem(activeTab) == UPDATE_TAB)
        { // Сохранение пользователя
            if (mMemberMediator.validateProcess(false))
                showSaveHint(CONFIRM_TAG);
        }
        else if ((Integer) mTabAdapter.getItem(activeTab) == DELETE_TAB)
        { // Удаление пользователя
            // No validation runs before the delete confirmation.
            showRemoveHint(CONFIRM_TAG);
        }
    }

    @Override
    public void onHideView()
    {
        // Hides all three popup groups and the spinner so none of them outlive the screen.
        PopupMessagesController.hideAllTags(TAG, CONFIRM_TAG, MemberMediator.TAG);
        mSpinner.dismiss();
        super.onHideView();
    }

    /** Процесс обновления данных участника */
    public void updateMember()
    {
        // The changed flag is read before validation. Validation runs even when nothing changed,
        // so invalid stored data blocks closing through this path. With no change, the screen
        // returns and closes without a request. Otherwise editMember is sent with UPDATE_TOKEN,
        // and the result arrives in onSuccess or onError.
        boolean isSomeFieldChanged = mMemberMediator.isSomeFieldChanged();
        if (!mMemberMediator.validateProcess(true))
            return;
        if (isSomeFieldChanged)
        {
            mSpinner.show();
            MembersCache.getInstance().editMember(
                    mMemberMediator.getMemberId(), mMemberMediator.getName(),
                    mMemberMediator.getPin(), mMemberMediator.getSpendingLimit(),
                    mMemberMediator.getPrLevel(), this, UPDATE_TOKEN
            );
        }
        else
        {
            getScreenConfiguration().getCallback().onReturn();
            close();
        }
    }

    /** Процесс создания данных участника */
    public void createMember()
    {
        // Follows the same steps as updateMember. When no editing member was set,
        // isSomeFieldChanged is true, so a valid form always sends addMember.
        boolean isSomeFieldChanged = mMemberMediator.isSomeFieldChanged();
        if (!mMemberMediator.validateProcess(true))
            return;
        if (isSomeFieldChanged)
        {
            mSpinner.show();
            MembersCache.getInstance().addMember(
                    mMemberMediator.getName(), mMemberMediator.getPin(),
                    mMemberMediator.getSpendingLimit(), mMemberMediator.getPrLevel(),
                    this, CREATE_TOKEN
            );
        }
        else
        {
            getScreenConfiguration().getCallback().onReturn();
            close();
        }
    }

    /** Процесс удаления данных участника */
    public void deleteMember()
    {
        // The member id comes from the mediator; the outcome arrives in onSuccess or onError with
        // DELETE_TOKEN.
        mSpinner.show();
        MembersCache.getInstance().deleteMember(mMemberMediator.getMemberId(), this, DELETE_TOKEN);
    }

    @Override
    public void onSuccess(int operationToken)
    {
        // All three operation tokens are handled alike: hide the spinner, report back and close.
        mSpinner.dismiss();
        getScreenConfiguration().getCallback().onReturn();
        close();
    }

    @Override
    public void onError(ExceptionWithErrorCode e, int operationToken)
    {
        // Off STB, displaySaveHintIfNeeded offers the save or create hint again. The error popup
        // uses MemberMediator.TAG, so the next tab change or onHideView removes it.
        mSpinner.dismiss();
        mMemberMediator.onError(e);
        displaySaveHintIfNeeded();
        PopupMessagesController.show(e, PopupMessage.PopupType.SCREEN, MemberMediator.TAG, true);
    }

    @Override
    public boolean onBackPressed()
    {
        // While a keyboard is open, the first back press only clears focus and is consumed; the
        // next one reports back and closes.
        if(InputManager.getInstance().hasKeyboard())
        {
            InputManager.getInstance().clearFocus();
            return true;
        }
        getScreenConfiguration().getCallback().onReturn();
        return super.onBackPressed();
    }

    @Override
    public boolean canBePushedOnStack()
    {
        return false;
    }

    @Override
    public boolean isQuickChannelInputAllowed()
    {
        return false;
    }

    /**
     * Shared by the create, update and delete calls; onSuccess, onError and onHideView dismiss it.
     */
    private SpinnerPopup mSpinner = new SpinnerPopup();

    public interface Callback
    {
        /**
         * No-op default used when createIntent gets a null callback.
         */
        Callback STUB = new Callback()
        {
            @Override
            public void onReturn()
            {
            }
        };

        void onReturn();
    }

    /**
     * Starts with the STUB callback, a null member and both flags false until createIntent sets
     * them.
     */
    private static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator
    {
        private Callback callback = Callback.STUB;
        private Member member;
        private boolean createUser;
        private boolean isAdminMode;

        public Callback getCallback()
        {
            return callback;
        }

        public ScreenConfigurator setCallback(Callback callback)
        {
            if (callback != null)
                this.callback = callback;
            return this;
        }

        public Member getMember()
        {
            return member;
        }

        public ScreenConfigurator setMember(Member member)
        {
            this.member = member;
            return this;
        }

        public boolean isAdminMode()
        {
            return isAdminMode;
        }

        public ScreenConfigurator setIsAdminMode(boolean val)
        {
            isAdminMode = val;
            return this;
        }

        public boolean isCreateUser()
        {
            return createUser;
        }

        public ScreenConfigurator setCreateUser(boolean createUser)
        {
            this.createUser = createUser;
            return this;
        }
    }
}
