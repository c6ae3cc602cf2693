/*
 * Renders one row of a program list: the start time, an optional LIVE badge and the program name.
 * setCurrent restyles the row for a program, using bold type and the active colour for the current
 * one; upcoming programs are tinted when future marking is on. onMeasure splits the width 15/85
 * between time and title. onLayout starts the title at the 15% mark, or pushes it past the LIVE
 * badge when the badge is visible, and puts the time just before it.
 */
package tv.privara.frontstagesdk.widget.programlist;

import android.view.Gravity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TextButton;

/**
 * class displaying title of program in simple list
 */
public class ProgramListTitleItem extends FrameGroup {
    private static final int DEFAULT_MARGIN = MiscHelper.getPixelDimen(R.dimen.default_components_margin);

    private ProgramModel mProgram;
    /**
     * Read only inside setCurrent, so a change takes effect on the next setCurrent call.
     */
    private boolean mMarkFuturePrograms = true;

    private TextActor mTime;
    private TextButton mLiveIcon;
    private TextActor mTitle;

    public ProgramListTitleItem(String name) {
        super(name);

        setLayoutWithGravity(true);

        mTime = new TextActor(null);
        mTime.setDesiredSize(0, -1);
        mTime.setResourceFontSize(R.dimen.default_font_size_large);
        mTime.setAlignment(BitmapFont.HAlignment.RIGHT, TextActor.VAlignment.CENTER);
        mTime.setMargin(0, DEFAULT_MARGIN, 0, 0);
        mTime.setSingleLine(true);
        addActor(mTime);

        mLiveIcon = new TextButton(null);
        mLiveIcon.touchable = false;
        mLiveIcon.setDesiredSize(-2, MiscHelper.getPixelDimen(R.dimen.default_font_size_large));
        mLiveIcon.setText("LIVE");
        mLiveIcon.setGravity(Gravity.CENTER_VERTICAL);
        mLiveIcon.setResourceFontSize(R.dimen.program_live_icon_font_size);
        // Starts at visibility 3. setCurrent resets it to 3 on every call and sets 1 only for
        // TYPE_NOW, so a reused row never keeps an old badge.
        mLiveIcon.setVisibility(3);
        addActor(mLiveIcon);

        mTitle = new TextActor(null);
        mTitle.setDesiredSize(0, -1);
        mTitle.setResourceFontSize(R.dimen.default_font_size_large);
        mTitle.setAlignment(BitmapFont.HAlignment.LEFT, TextActor.VAlignment.CENTER);
        mTitle.setSingleLine(true);
        addActor(mTitle);
    }

    public void setCurrent(boolean isCurrent, ProgramModel program) {
        mProgram = program;

        // One base colour is shared by time, title and badge; upcoming programs may override it
        // below.
        Color textColor = MiscHelper.colorFrom(isCurrent? R.color.active_color : R.color.non_active_color);

        mTime.setFontStyle(isCurrent? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
        mTime.setText(TimeHelper.getDateFormatter_HHmm().format(program.getStartTimeDate()));
        mTime.setColor(textColor);

        mTitle.setFontStyle(isCurrent? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
        mTitle.setText(mProgram.getName());
        mTitle.setColor(textColor);
        // Only non-current rows are ellipsized; the current row's title can scroll instead via
        // setTitleScrolling.
        mTitle.setEllipsis(!isCurrent);

        mLiveIcon.setColor(textColor);
        mLiveIcon.setVisibility(3);

        int type = program.getType();
        if (type == ProgramModel.TYPE_NEXT) {
            if (mMarkFuturePrograms) {
                // Color.mul multiplies the RGBA components, so the future tint is blended onto the
                // base active or inactive colour rather than replacing it.
                mTime.setColor(MiscHelper.colorFrom(R.color.future_programs_in_list).mul(textColor));
                mTitle.setColor(MiscHelper.colorFrom(R.color.future_programs_in_list).mul(textColor));
            } else {
                mTime.setColor(textColor);
                mTitle.setColor(textColor);
            }
        } else if (type == ProgramModel.TYPE_NOW) {
            mLiveIcon.setVisibility(1);
        }
    }

    public void setTitleScrolling(boolean allowScrolling) {
        mTitle.setScrollHorizontal(allowScrolling);
        if (allowScrolling) {
            // Turning scrolling on starts it from the beginning, and turning it off resets the
            // offset.
            mTitle.restartScroll();
        } else {
            mTitle.resetScroll();
        }
    }

    public void setMarkFuturePrograms(boolean mark) {
        mMarkFuturePrograms = mark;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // time column takes 15% of the width, title the remaining 85%
        final int w = Actor.ActorMeasureSpec.getSize(widthSpec);
        // For example, a width of 1000 gives time 150 and title 850. The sizes are set before
        // super.onMeasure so the children are measured with them.
        mTime.setDesiredSize((int)(w * 0.15f), -1);
        mTitle.setDesiredSize((int)(w * 0.85f), -1);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onLayout(int w, int h) {
        super.onLayout(w, h);

        if (mLiveIcon.isVisible()) {
            getLayouter(mLiveIcon).layout();
            // The badge takes the 15% position where the title would otherwise start; the vertical
            // position comes from the gravity layout.
            mLiveIcon.setPosition((int)(w * 0.15f), mLiveIcon.getBottom());

            getLayouter(mTitle).toRightOf(mLiveIcon);
            // The title is placed right of the badge and then shifted by an extra margin to leave
            // a gap.
            mTitle.setPosition(mTitle.getLeft() + DEFAULT_MARGIN, mTitle.getBottom());

            // The time sits left of the badge, so the badge separates the two columns.
            getLayouter(mTime).toLeftOf(mLiveIcon);
        } else {
            getLayouter(mTitle).layout();
            // Without the badge the title starts at the 15% mark, for example x=150 when w is
            // 1000.
            mTitle.setPosition((int)(w * 0.15f), mTitle.getBottom());

            getLayouter(mTime).toLeftOf(mTitle);
        }
    }
}
