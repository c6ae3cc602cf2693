/*
 * Lists the share targets that the application policies allow (VK and FB as integer items) and
 * posts the configured content to the chosen one through the SocialNetworkManager. A selection
 * sets mIsWaiting, blocks the UI and schedules the spinner task to run after
 * PROGRESS_BAR_SHOWING_TIMEOUT, so quick replies never show it. When the post callback fires, on
 * success or failure alike, the spinner task is cancelled, the UI is unblocked and mIsWaiting is
 * cleared one second later. Further selections are rejected while mIsWaiting is set.
 */
package tv.privara.frontstagesdk.tabs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.social.FacebookPost;
import tv.privara.frontstagesdk.social.SocialNetwork;
import tv.privara.frontstagesdk.social.SocialNetworkManager;
import tv.privara.frontstagesdk.social.VKPost;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.TextActor;

public class ShareTab extends AbstractSelectTab<Integer> implements Tab {

    /**
     * Time after a post finishes during which new selections are still rejected.
     */
    private static final int IGNORE_EVENTS_TIMEOUT = 1 * 1000; // ms
    /**
     * Delay before the spinner task runs after blockUI.
     */
    private static final int PROGRESS_BAR_SHOWING_TIMEOUT = 3 * 1000; // ms

    /**
     * Item values in the list and the cases switched on in getTitle and onChoiceSelectedInternal.
     */
    public static final int VK = 0;
    public static final int FB = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SHARE_PROVIDER {
    }

    private final GLListener mGLListener;
    private final Configurator mConfigurator;
    private boolean mIsWaiting = false;

    protected TextActor mText;

    public interface Configurator {
        String getMessageToShare();

        String getPosterUrlToShare(Integer shareProvider);

        boolean isFuture();

        String getContentName();

        String getContentDescription();
    }

    public ShareTab(GLListener glListener, Configurator shareMessageGen) {
        super();
        mGLListener = glListener;
        mConfigurator = shareMessageGen;

        setShowCheck(false);
        // Lets the user share again to the same target without choosing another first.
        setCanSelectAlreadySelected(true);

        setupSharing();
    }

    /**
     * Items keep policy order, VK before FB; the list is empty when both are disabled, and nothing
     * is preselected.
     */
    private void setupSharing() {
        ArrayList<Integer> items = new ArrayList<>();

        if (TheApplication.getPolicies().isVKSharingEnabled()) {
            items.add(VK);
        }

        if (TheApplication.getPolicies().isFBSharingEnabled()) {
            items.add(FB);
        }

        setItems(items, null, false);
    }

    @Override
    public String getTitle(Integer item, int position) {

        switch (item) {
            case VK:
                return TextHelper.getUpperCaseString(R.string.share_method_vk);

            case FB:
                return TextHelper.getUpperCaseString(R.string.share_method_facebook);
        }

        // Any value other than VK or FB gets an empty title.
        return "";
    }

    @Override
    protected void blockUI() {
        super.blockUI();
        // The pending task is removed before rescheduling, so repeated blocks never queue two
        // spinner tasks and the delay restarts.
        GdxHelper.removeRunnable(mProgressBarTask);
        GdxHelper.runOnGdxThread(mProgressBarTask, PROGRESS_BAR_SHOWING_TIMEOUT);
    }

    private void startIgnoreChoiceSelectedEvents() {
        // Restarts the one-second window, so only the latest finished post decides when selections
        // are accepted again.
        GdxHelper.removeRunnable(mIgnoreTouchEventTask);
        GdxHelper.runOnGdxThread(mIgnoreTouchEventTask, IGNORE_EVENTS_TIMEOUT);
    }

    private Runnable mProgressBarTask = new Runnable() {
        @Override
        public void run() {
            mSpinner.setVisibility(2);
        }
    };

    private Runnable mIgnoreTouchEventTask = new Runnable() {
        @Override
        public void run() {
            mIsWaiting = false;
        }
    };

    @Override
    protected boolean onChoiceSelectedInternal(SingleChoiceList<Integer> widget, int position, Integer item) {
        // Returns false without posting while a post is pending or its ignore window is still
        // running.
        if (mIsWaiting) // ignore fast sharing list items selection by user
            return false;

        // Set before posting, so a second selection arriving before the callback is rejected.
        mIsWaiting = true;

        SocialNetworkManager socialNetworkManager = mGLListener.getSocialNetworkManager();
        blockUI();

        SocialNetwork.PostCallback callback = new SocialNetwork.PostCallback() {
            @Override
            public void onFinished(SocialNetworkManager.SocialNetworkType type, SocialNetwork socialNetwork,
                                   boolean success) {
                // Cancels the spinner task if it has not run yet; a post finishing within 3000 ms
                // never shows the spinner.
                GdxHelper.removeRunnable(mProgressBarTask);
                unblockUI();
                // mIsWaiting stays true until the task runs, so a post finishing at time t blocks
                // new choices until t + 1000 ms.
                startIgnoreChoiceSelectedEvents();
            }
        };

        switch (item) {
            case VK:
                // VK gets the poster URL and message text, whereas FB gets the name, description,
                // poster URL and the isFuture flag.
                VKPost vkPost = new VKPost(mConfigurator.getPosterUrlToShare(item), mConfigurator.getMessageToShare());
                socialNetworkManager.shareToVk(vkPost, callback);
                break;

            case FB:
                FacebookPost facebookPost = new FacebookPost(mConfigurator.getContentName(),
                                                             mConfigurator.getContentDescription(),
                                                             mConfigurator.getPosterUrlToShare(item),
                                                             mConfigurator.isFuture());
                socialNetworkManager.shareToFb(facebookPost, callback);
                break;
        }

        // Returns false in every case.
        return false;
    }
}
