/*
 * PopupTab whose content is a list of ASPECT_FIT and ASPECT_FILL and whose popup shows a fixed
 * header and body. Moving the active item applies that mode to the current content at once as a
 * preview. Choosing an item only records it in mSelectedVideoScalingMode. onTabShown syncs the
 * list and the record to the content's mode, and onTabHide restores the recorded mode if the
 * previewed one differs, so a mode only highlighted and not chosen is reverted.
 */
package tv.privara.frontstagesdk.tabs;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class VideoScalingTab extends PopupTab {

    /**
     * List order fixes widget positions; onActiveItemChanged maps a position back with ITEMS.get
     * and onTabShown maps a mode forward with indexOf.
     */
    private final static List<VideoScalingMode> ITEMS = Arrays.asList(
            VideoScalingMode.ASPECT_FIT, VideoScalingMode.ASPECT_FILL);

    private final GLListener mGlListener;
    private final CurrentContent mCurrentContent;
    private final AbstractSelectTab<VideoScalingMode> mSelectMethod;
    private VideoScalingMode mSelectedVideoScalingMode;

    public VideoScalingTab(GLListener gLListener) {
        // Starts with no configurator; setConfigurator below supplies it before the tab can be
        // shown.
        super(null);
        mGlListener = gLListener;
        // The content is read once here; later changes to the GLListener's current content are not
        // seen by this tab.
        mCurrentContent = mGlListener.getCurrentContent();
        mSelectMethod = new AbstractSelectTab<VideoScalingMode>() {
            @Override
            protected boolean onChoiceSelectedInternal(SingleChoiceList<VideoScalingMode> widget, int position, VideoScalingMode item) {
                // Only records the choice; the mode itself was already applied when the item
                // became active.
                mSelectedVideoScalingMode = item;

                return true;
            }

            @Override
            public String getTitle(VideoScalingMode item, int position) {
                switch (item) {
                    case ASPECT_FIT:
                        return TextHelper.getUpperCaseString(R.string.video_scaling_fit);
                    case ASPECT_FILL:
                        return TextHelper.getUpperCaseString(R.string.video_scaling_fill);
                }
                return null;
            }

            @Override
            public void onActiveItemChanged(AbsList alist, ListAdapter<?> adapter, int oldPosition,
                                            Actor oldView, int newPosition, Actor newView) {
                // Applies the highlighted mode immediately so the user can preview it, before any
                // choice is made.
                mCurrentContent.setVideoScalingMode(ITEMS.get(newPosition), null);
            }
        };

        mSelectMethod.setItems(ITEMS, null, false);

        setContentActor(mSelectMethod);

        setConfigurator(new Configurator() {

            @Override
            public String getHeader() {
                return TextHelper.getString(R.string.video_scaling_popup_header);
            }

            @Override
            public String getBody() {
                return TextHelper.getString(R.string.video_scaling_popup_body);
            }

            @Override
            public void onMessageClick() {
            }
        });
    }

    @Override
    public void onTabShown() {
        // Starting from the content's actual mode makes a hide without a new choice a no-op.
        mSelectedVideoScalingMode = mCurrentContent.getVideoScalingMode();
        mSelectMethod.setSelectedIndex(ITEMS.indexOf(mSelectedVideoScalingMode), true);
        // The list is synced before the parent shows the popup and forwards onTabShown to the
        // list.
        super.onTabShown();
    }

    @Override
    public void onTabHide() {
        super.onTabHide();

        // Example: shown with ASPECT_FIT, the user moves to ASPECT_FILL, which previews it, then
        // hides without choosing; the mode is ASPECT_FILL and the record is ASPECT_FIT, so
        // ASPECT_FIT is restored.
        if (mCurrentContent.getVideoScalingMode() != mSelectedVideoScalingMode) {
            mCurrentContent.setVideoScalingMode(mSelectedVideoScalingMode, null);
        }
    }
}
