/*
 * Keeps the working copy of a member's fields that the edit tabs change: id, name, PIN, spending
 * limit and level. setEditingMember seeds these fields from the original Member and keeps it, so
 * isSomeFieldChanged can compare against it. validateFields checks name, PIN and budget in that
 * order and returns the first failure. validateProcess turns a failure into a screen popup tagged
 * TAG.
 */
package tv.privara.frontstagesdk.members;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

/**
 * Этот класс осуществляет связанные манипуляции с данными member
 */
public class MemberMediator
{
    public static final int MAX_NAME_LENGTH = 24;
    public static final int MIN_NAME_LENGTH = 3;
    public static final int MAX_BUDGET_VALUE = 10000;
    public static final int MAX_BUDGET_COUNT = 5;
    public static final String TAG = PopupMessage.makeTag(MemberMediator.class, "ValidateResult");

    /**
     * The -1 defaults stay in place for a new member, since setEditingMember only overwrites them
     * when a member is given.
     */
    private long mMemberId = -1L;
    private String mName = "";
    private String mPin = "";
    /** Лимит на потраченную сумму:<br> {@code -1} - не задан */
    private double mSpendingLimit = -1.0;
    private int mPrLevel = -1;

    /** Режим редактирования: новый/существующий пользователь */
    private boolean mIsNewUser;
    /** Режим отображения: админ/пользователь */
    private boolean mIsAdminMode;
    /** Исходные данные редактируемого участника */
    private Member mEditingMember;

    public long getMemberId()
    {
        return mMemberId;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setMemberId(int memberId)
    {
        this.mMemberId = memberId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getPin()
    {
        return mPin;
    }

    public void setPin(String pin)
    {
        this.mPin = pin;
    }

    public double getSpendingLimit()
    {
        return mSpendingLimit;
    }

    public void setSpendingLimit(double spendingLimit)
    {
        this.mSpendingLimit = spendingLimit;
    }

    public int getPrLevel()
    {
        return mPrLevel;
    }

    public void setPrLevel(int prLevel)
    {
        this.mPrLevel = prLevel;
    }

    public boolean isNewUser()
    {
        return mIsNewUser;
    }

    public void setNewUser(boolean isNewUser)
    {
        this.mIsNewUser = isNewUser;
    }

    public Member getEditingMember()
    {
        return mEditingMember;
    }

    /**
     * Overwrites every working field, so calling it after the individual setters discards their
     * values; a null member leaves the fields as they were.
     */
    public void setEditingMember(Member editingMember)
    {
        this.mEditingMember = editingMember;
        if (mEditingMember != null)
        {
            mMemberId  = mEditingMember.id;
            mName = mEditingMember.name;
            mPin = mEditingMember.pin;
            mPrLevel = mEditingMember.getParentLevel();
            mSpendingLimit = mEditingMember.spendingLimit;
        }
    }

    /** Возвращает {@code true}, если экран открыт в режиме админа */
    public boolean isAdminMode()
    {
        return mIsAdminMode;
    }

    /**
     * Установка режима, в котором открыт экран профилей: админ/пользователь
     *
     * @param isAdminMode {@code true} - открыт в режиме админа
     */
    public void setAdminMode(boolean isAdminMode)
    {
        this.mIsAdminMode = isAdminMode;
    }

    public boolean isSomeFieldChanged()
    {
        // Always true when there is no original member. Name and PIN use TextHelper.equalsIc,
        // while the spending limit uses exact double inequality.
        return mEditingMember == null ||
                !TextHelper.equalsIc(mName, mEditingMember.name) ||
                !TextHelper.equalsIc(mPin, mEditingMember.pin) ||
                mPrLevel != mEditingMember.getParentLevel() ||
                (mSpendingLimit != mEditingMember.spendingLimit);
    }

    public boolean isMain()
    {
        return mEditingMember != null && mEditingMember.isMain();
    }

    public ValidateResult validateName()
    {
        // Accepts 3 to 24 characters inclusive; for example "Al" (2) and a 25-character name both
        // give BAD_USER.
        if (mName == null || mName.length() < MIN_NAME_LENGTH || mName.length() > MAX_NAME_LENGTH)
            return ValidateResult.BAD_USER;
        else
            return ValidateResult.OK;
    }

    public ValidateResult validatePin()
    {
        // Only a minimum of four characters is checked; there is no upper bound and no check on
        // which characters are used.
        if (mPin == null || mPin.length() < 4)
            return ValidateResult.BAD_PIN;
        else
            return ValidateResult.OK;
    }

    public ValidateResult validateBudget()
    {
        // Only an upper bound applies: -1 (no limit) and 10000 pass, while 10000.5 gives
        // BAD_BUDGET.
        if (mSpendingLimit > MAX_BUDGET_VALUE) {
            return ValidateResult.BAD_BUDGET;
        }
        else
            return ValidateResult.OK;
    }

    /**
     * Checks run in a fixed order, so with a bad name and a bad PIN only BAD_USER is reported.
     */
    public ValidateResult validateFields()
    {
        ValidateResult result = validateName();
        if (result != ValidateResult.OK)
            return result;
        result = validatePin();
        if (result != ValidateResult.OK)
            return result;
        result = validateBudget();
        if (result != ValidateResult.OK)
            return result;
        return ValidateResult.OK;
    }

    /**
     * isHideByClick goes straight to the popup builder; the screen passes false on tab changes and
     * true from createMember and updateMember.
     */
    public boolean validateProcess(boolean isHideByClick)
    {
        ValidateResult result = validateFields();
        if (result.valid)
            return true;
        PopupMessagesController.show(
                PopupMessage.getBuilder()
                        .setHeaderText(TextHelper.getString(R.string.members_validation_error_header))
                        .setBodyText(result.result)
                        .setTag(TAG)
                        .setPopupType(PopupMessage.PopupType.SCREEN)
                        .hideByClick(isHideByClick)
                        .build()
        );
        return false;
    }

    public void onError(ExceptionWithErrorCode error)
    {
    }

    /**
     * OK carries valid = true and empty text. Each failure is built from a string resource when
     * the class loads, with valid set to false. Results are shared instances, which is why
     * validateFields can compare them by identity.
     */
    public static class ValidateResult
    {
        public static ValidateResult OK = new ValidateResult();
        public static ValidateResult BAD_USER = new ValidateResult(R.string.members_validation_error_name);
        public static ValidateResult BAD_PIN = new ValidateResult(R.string.members_validation_error_pin);
        public static ValidateResult BAD_BUDGET = new ValidateResult(R.string.members_validation_error_budget);

        public boolean valid = true;
        public String result = "";

        public ValidateResult()
        {
        }

        public ValidateResult(int resId)
        {
            this(TextHelper.getString(resId));
        }

        public ValidateResult(String error)
        {
            this.result = error;
            valid = false;
        }
    }

    /** Значение для {@code -1} - без ограничений */
    public static final int NO_LIMIT_VALUE = -1;
    /**
     * Matches the -1 that mMemberId holds until a member is set.
     */
    public static final int NO_MEMBER = -1;
}
