/*
 * Builds the opening slide of the guide: a bold welcome line stacked above a title, a skip row in
 * the bottom-left corner and a next row in the bottom-right corner, each row an icon and a label.
 * The constructor builds every actor once and then applies the current mode. updateModeInternal
 * uses the inherited first-start flag and the platform check to pick the title text and to show or
 * hide both rows. onLayout moves the welcome line above the title, and clicks on either row go to
 * the callback the owner sets through setCallback.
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

public class FirstSlide extends SpecialSlide {
    private TextActor mTitleView, mWelcome;
    private LinearGroup mSkipGroup, mNextGroup;

    public FirstSlide(String name) {
        super(name);
        // title
        mTitleView = new TextActor(null);
        mTitleView.setDesiredSize(-1, -2);
        mTitleView.setMargin(0, 0, 0, 0);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setAlignment(BitmapFont.HAlignment.CENTER);
        mTitleView.setResourceFontSize(R.dimen.guide_font_size);
        addActor(mTitleView);

        // welcome
        mWelcome = new TextActor(null);
        mWelcome.setDesiredSize(-1, -2);
        // This bottom margin is the gap left between the welcome line and the title once onLayout
        // stacks the welcome line above it.
        mWelcome.setMargin(0, 0, TITLE_BOTTOM_MARGIN, 0);
        mWelcome.setGravity(Gravity.CENTER);
        mWelcome.setFontStyle(TextActor.FontStyle.BOLD);
        mWelcome.setAlignment(BitmapFont.HAlignment.CENTER);
        mWelcome.setResourceFontSize(R.dimen.guide_font_size);
        // The welcome text is fixed here, while the title text depends on the mode and is set in
        // updateModeInternal.
        mWelcome.setText(TextHelper.getUpperCaseString(R.string.help_welcome));
        addActor(mWelcome);

        // skip group
        mSkipGroup = new LinearGroup(null);
        mSkipGroup.setDesiredSize(-2, -2);
        // The parent frame group lays children out by gravity, because SpecialSlide turns that on,
        // so this pins the row to the bottom-left corner.
        mSkipGroup.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        mSkipGroup.setBaseLineAligned(true);
        mSkipGroup.setDividerSize(MiscHelper.getIntPixelDimen(R.dimen.default_components_margin));
        mSkipGroup.setMargin(BUTTON_CORNER_MARGIN);
        // The group itself takes the touch and reports to onActorClicked, which compares the
        // clicked actor against mSkipGroup.
        mSkipGroup.setInterceptable(true);
        mSkipGroup.setActorClickListener(this);

        ImageActor skipIcon = new ImageActor(null);
        skipIcon.setDesiredSize(-2, -2);
        skipIcon.setImageResource(R.drawable.help_skip);
        // The icon and label ignore touches, so a tap anywhere on the row lands on mSkipGroup
        // rather than on a child that onActorClicked would not recognise.
        skipIcon.touchable = false;
        mSkipGroup.addActor(skipIcon);

        TextActor skipLabel = new TextActor(null);
        skipLabel.setDesiredSize(-2, -2);
        skipLabel.setResourceFontSize(R.dimen.guide_button_font_size);
        skipLabel.touchable = false;
        skipLabel.setText(TextHelper.getUpperCaseString(R.string.help_skip));
        mSkipGroup.addActor(skipLabel);
        addActor(mSkipGroup);

        // next group
        mNextGroup = new LinearGroup(null);
        mNextGroup.setDesiredSize(-2, -2);
        mNextGroup.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mNextGroup.setBaseLineAligned(true);
        mNextGroup.setDividerSize(MiscHelper.getIntPixelDimen(R.dimen.default_components_margin));
        mNextGroup.setMargin(BUTTON_CORNER_MARGIN);
        mNextGroup.setInterceptable(true);
        mNextGroup.setActorClickListener(this);

        // The label is added before the icon, so the arrow trails the text on the right-hand row,
        // the mirror of the skip row.
        TextActor nextLabel = new TextActor(null);
        nextLabel.setDesiredSize(-2, -2);
        nextLabel.setResourceFontSize(R.dimen.guide_button_font_size);
        nextLabel.setText(TextHelper.getUpperCaseString(R.string.help_next));
        nextLabel.touchable = false;
        mNextGroup.addActor(nextLabel);

        ImageActor nextIcon = new ImageActor(null);
        nextIcon.setDesiredSize(-2, -2);
        nextIcon.setImageResource(R.drawable.help_next);
        nextIcon.touchable = false;
        mNextGroup.addActor(nextIcon);
        addActor(mNextGroup);

        // This runs last because it touches mTitleView and both groups. mIsFirstStart is still
        // false here, so setMode(false) would change nothing, and this call is the only thing that
        // sets the initial title and visibility.
        updateModeInternal();
    }

    @Override
    protected void updateModeInternal() {
        // The welcome description and both rows appear only when this is a first start and isStb()
        // is false. For example, a first start on a set-top box gets the browse text, and both
        // rows take visibility 3.
        String title = TextHelper.getString(mIsFirstStart && !TheApplication.isStb() ? R.string.help_welcome_description : R.string.help_browse_mini_guide);
        mTitleView.setText(title);
        mSkipGroup.setVisibility(mIsFirstStart && !TheApplication.isStb() ? 1 : 3);
        mNextGroup.setVisibility(mIsFirstStart && !TheApplication.isStb() ? 1 : 3);
    }

    @Override
    public void onLayout(int width, int height) {
        // The base layout places every child by gravity first, and only then is the welcome line
        // repositioned relative to the title.
        super.onLayout(width, height);

        getLayouter(mWelcome).aboveWithMargins(mTitleView);
    }

    @Override
    public void onActorClicked(Actor actor) {
        // Clicks are matched by identity against the two groups, so any other actor, such as the
        // background, does nothing here.
        if (actor == mSkipGroup) {
            mCallback.onCloseClick();
        }
        else if (actor == mNextGroup) {
            mCallback.onNextClick();
        }
    }
}
