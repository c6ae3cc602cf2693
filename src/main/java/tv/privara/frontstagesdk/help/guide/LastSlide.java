/*
 * Builds the closing slide of the guide: a bold thanks line and a description line over the black
 * background from SpecialSlide. It also adds a repeat row in the bottom-left corner and a close
 * row in the bottom-right corner. The constructor builds every actor and then applies the current
 * mode. updateModeInternal and onLayout use the first-start flag to decide whether the description
 * shows and whether the thanks line is stacked above it. A click on the repeat row calls
 * onRepeatClick; a click on the close row or on the background calls onCloseClick.
 */
package tv.privara.frontstagesdk.help.guide;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;

public class LastSlide extends SpecialSlide {
    private TextActor mTitleView, mThanksView;
    private LinearGroup mRepeatGroup, mCloseGroup;

    public LastSlide(String name) {
        super(name);
        // thanks
        mThanksView = new TextActor(null);
        mThanksView.setDesiredSize(-1, -2);
        mThanksView.setAlignment(BitmapFont.HAlignment.CENTER);
        mThanksView.setFontStyle(TextActor.FontStyle.BOLD);
        mThanksView.setText(TextHelper.getUpperCaseString(R.string.help_thanks));
        mThanksView.setResourceFontSize(R.dimen.guide_font_size);
        addActor(mThanksView);

        // title
        mTitleView = new TextActor(null);
        mTitleView.setDesiredSize(-1, -2);
        mTitleView.setAlignment(BitmapFont.HAlignment.CENTER);
        mTitleView.setResourceFontSize(R.dimen.guide_font_size);
        mTitleView.setText(TextHelper.getUpperCaseString(R.string.help_thanks_description));
        addActor(mTitleView);

        // back group
        mRepeatGroup = new LinearGroup(null);
        mRepeatGroup.setDesiredSize(-2, -2);
        mRepeatGroup.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        mRepeatGroup.setBaseLineAligned(true);
        mRepeatGroup.setDividerSize(MiscHelper.getIntPixelDimen(R.dimen.default_components_margin));
        mRepeatGroup.setMargin(BUTTON_CORNER_MARGIN);
        mRepeatGroup.setInterceptable(true);
        mRepeatGroup.setActorClickListener(this);

        ImageActor repeatIcon = new ImageActor(null);
        repeatIcon.setDesiredSize(-2, -2);
        repeatIcon.setImageResource(R.drawable.help_repeat);
        repeatIcon.touchable = false;
        mRepeatGroup.addActor(repeatIcon);

        TextActor repeatLabel = new TextActor(null);
        repeatLabel.setDesiredSize(-2, -2);
        repeatLabel.setResourceFontSize(R.dimen.guide_button_font_size);
        repeatLabel.touchable = false;
        // The repeat row's label uses the help_back string.
        repeatLabel.setText(TextHelper.getUpperCaseString(R.string.help_back));
        mRepeatGroup.addActor(repeatLabel);
        addActor(mRepeatGroup);

        // close group
        mCloseGroup = new LinearGroup(null);
        mCloseGroup.setDesiredSize(-2, -2);
        mCloseGroup.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mCloseGroup.setBaseLineAligned(true);
        mCloseGroup.setDividerSize(MiscHelper.getIntPixelDimen(R.dimen.default_components_margin));
        mCloseGroup.setMargin(BUTTON_CORNER_MARGIN);
        mCloseGroup.setInterceptable(true);
        mCloseGroup.setActorClickListener(this);

        TextActor closeLabel = new TextActor(null);
        closeLabel.setDesiredSize(-2, -2);
        closeLabel.setResourceFontSize(R.dimen.guide_button_font_size);

        // The close row shows the app name, paired with the same help_next arrow used by the
        // opening slide's next row.
        closeLabel.setText(TextHelper.getUpperCaseString(R.string.app_name));
        closeLabel.touchable = false;
        mCloseGroup.addActor(closeLabel);

        ImageActor closeIcon = new ImageActor(null);
        closeIcon.setDesiredSize(-2, -2);
        closeIcon.setImageResource(R.drawable.help_next);
        closeIcon.touchable = false;
        mCloseGroup.addActor(closeIcon);
        addActor(mCloseGroup);

        // With the background clickable, a tap outside both rows closes the guide, and
        // onActorClicked matches this through the inherited mBackground field.
        mBackground.setActorClickListener(this);
        // mIsFirstStart is false at this point, so the description starts with visibility 3 and
        // the thanks line has no bottom margin until setMode(true) is called.
        updateModeInternal();
    }

    @Override
    protected void updateModeInternal() {
        // The description depends only on first start, but both rows also require isStb() to be
        // false. A first start on a set-top box therefore shows thanks and the description with no
        // rows, and a tap on the background still closes the guide.
        mTitleView.setVisibility(mIsFirstStart ? 1 : 3);
        mRepeatGroup.setVisibility(mIsFirstStart && !TheApplication.isStb() ? 1 : 3);
        mCloseGroup.setVisibility(mIsFirstStart && !TheApplication.isStb() ? 1 : 3);
        // Only first start gives the thanks line a bottom margin above the description.
        if (mIsFirstStart) {
            mTitleView.setGravity(Gravity.CENTER);
            mThanksView.setGravity(Gravity.CENTER);
            mThanksView.setMargin(0, 0, TITLE_BOTTOM_MARGIN, 0);
        }
        else {
            // Clearing the margin removes the gap if the mode is switched back from first start,
            // leaving the thanks line centered on its own.
            mThanksView.setGravity(Gravity.CENTER);
            mThanksView.setMargin(0, 0, 0, 0);
        }
    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);
        // The thanks line is stacked only when the description is visible. Otherwise it stays
        // where its center gravity put it.
        if (mIsFirstStart) getLayouter(mThanksView).aboveWithMargins(mTitleView);
    }

    @Override
    public void onActorClicked(Actor actor) {
        // Clicks are matched by identity, so the repeat row and the close targets map to different
        // callback methods.
        if (actor == mRepeatGroup) {
            mCallback.onRepeatClick();
        }
        else if (actor == mCloseGroup || actor == mBackground) {
            mCallback.onCloseClick();
        }
    }
}
