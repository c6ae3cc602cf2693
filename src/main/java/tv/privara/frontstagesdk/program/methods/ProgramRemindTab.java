/*
 * Selection tab that sets or cancels a reminder for one program. The items depend on the reminder
 * state and the program type: a set reminder gives one item, TYPE_PREV and TYPE_NOW give one, and
 * TYPE_NEXT gives two. Choosing an item sends an add or cancel request through RequestManager and
 * blocks the UI until a result arrives. Success updates the state from the request name, writes it
 * to EpgCache, rebuilds the items, notifies the listener and unblocks. Failure shows a popup
 * tagged for this tab and unblocks.
 */
package tv.privara.frontstagesdk.program.methods;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class ProgramRemindTab extends AbstractSelectTab<String>
        implements RequestResultReceiver {
    /**
     * Tag for this tab's error popups, so onTabHide can dismiss them together.
     */
    private static final String ERROR_TAG = "error";

    public interface RemindChangeListener {
        void onRemindChanged(boolean isRemindSet);
    }

    private final GdxRequestResultReceiver mRequestResultReceiver;
    private final RemindChangeListener mRemindChangeListener;
    private final ProgramModel mProgramModel;
    private final int mPvrType;
    /**
     * Starts from isFavorite and afterwards follows the last successful request.
     */
    private boolean mIsRemindSet; // Current state (at the moment of calling)

    public ProgramRemindTab(ProgramModel model, RemindChangeListener changeListener) {
        setShowCheck(false);
        // The same item can be chosen again, because choosing is an action rather than a lasting
        // selection.
        setCanSelectAlreadySelected(true);
        mRequestResultReceiver = new GdxRequestResultReceiver(this);
        mPvrType = model.getType();
        mProgramModel = model;
        mIsRemindSet = mProgramModel.isFavorite();
        // Any type other than prev, now or next makes createItemsList throw here unless the model
        // is a favourite.
        setItems(createItemsList(), null, true);
        mRemindChangeListener = changeListener;
    }

    @Override
    protected boolean onChoiceSelectedInternal(SingleChoiceList choiceList, int idx, String s) {
        // Block till messages will be received
        if (mIsRemindSet) {
            // A set reminder always gets cancelled, whichever item was chosen.
            RequestManager.cancelProgramReminder(mProgramModel.id, true, mRequestResultReceiver, this);
        } else {
            switch (mPvrType) {
                case ProgramModel.TYPE_PREV:
                case ProgramModel.TYPE_NOW:
                    RequestManager.addProgramReminder(mProgramModel.id, true, mRequestResultReceiver, this);
                    break;
                case ProgramModel.TYPE_NEXT:
                    // Index 0 is the "this program" item and sends false; the second item sends
                    // true.
                    if (idx == 0) {
                        RequestManager.addProgramReminder(mProgramModel.id, false, mRequestResultReceiver, this);
                    } else {
                        RequestManager.addProgramReminder(mProgramModel.id, true, mRequestResultReceiver, this);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("PvrType not support, type = " + mPvrType);
            }
        }
        // Blocked until onRequestFinished or onRequestError unblocks it.
        blockUI();
        return false;
    }

    @Override
    public void onTabHide() {
        PopupMessagesController.hideAllTags(ERROR_TAG);
    }

    @Override
    public String getTitle(String name, int position) {
        return name;
    }

    private List<String> createItemsList() {
        List<String> items = new ArrayList<String>();

        if (mProgramModel.isFavorite()) {
            items.add(TextHelper.getString(R.string.thisanother_program_name_method));
        } else {
            switch (mPvrType) {
                case ProgramModel.TYPE_PREV:
                    items.add(TextHelper.getString(R.string.similar_program_method));
                    break;
                case ProgramModel.TYPE_NOW:
                    items.add(TextHelper.getString(R.string.similar_program_method));
                    break;
                case ProgramModel.TYPE_NEXT:
                    items.add(TextHelper.getString(R.string.this_program_method));
                    items.add(TextHelper.getString(R.string.thisanother_program_name_method));
                    break;
                default:
                    throw new IllegalArgumentException("PvrType not support, type = " + mPvrType);
            }
        }

        return items;
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestName, Object result,
                                  long requestId, int requestType) {
        // Any request that is not addProgramReminder, that is a cancel, leaves the reminder unset.
        mIsRemindSet = TextUtils.equals(request.getName(), "addProgramReminder");
        // Update epg
        EpgCache.getInstance().setReminder(mProgramModel, mIsRemindSet, (List) result);
        // Items are rebuilt from the program model's isFavorite, not from mIsRemindSet.
        setItems(createItemsList(), null, true);

        // The listener may be null; ProgramMethodsScreen uses it to refresh its titles.
        if (mRemindChangeListener != null)
            mRemindChangeListener.onRemindChanged(mIsRemindSet);
        unblockUI();
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestName,
                               ExceptionWithErrorCode exception, long requestId, int requestType) {
        Log.d(Log.GL, exception);
        PopupMessagesController.show(exception, ERROR_TAG);
        unblockUI();
    }
}
