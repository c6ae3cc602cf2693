/*
 * Shows the screen between an ended episode and the next one: season and episode numbers, the
 * series name, a filled non-seekable time line and a "view finished" line, stacked in a centred
 * column. onShowView adds a hint popup and starts the countdown inherited from
 * AbstractTransitionScreen. Any click on the popup stops that countdown. On a set-top box the OK
 * button plays the next episode, and every other click cancels it. The screen is kept off the back
 * stack.
 */
package tv.privara.frontstagesdk.media.svod;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.ui.transition.AbstractTransitionScreen;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TimeLine;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class SVodTransitionScreen extends AbstractTransitionScreen {
    /**
     * Extends the transition configurator with the series and the VOD item. getTitle and
     * getUpperTitle both need a non-null series.
     */
    public static class ScreenConfigurator extends AbstractTransitionScreen.TransitionScreenConfigurator {
        public Series series;
        public VODItemModel vodItem;

        public ScreenConfigurator setSeries(Series series) {
            this.series = series;
            return this;
        }

        public ScreenConfigurator setVodItem(VODItemModel vodItem) {
            this.vodItem = vodItem;
            return this;
        }

        public String getTitle() {
            return series.name.toUpperCase();
        }

        /**
         * Joins the formatted season and episode strings with a single space, for example season 1
         * and episode 4.
         */
        public String getUpperTitle() {
            return TextHelper.getFmtString(R.string.svod_season, series.seasonNumber) + " " + TextHelper.getFmtString(R.string.svod_transition_epsode, series.number);
        }

    }

    public SVodTransitionScreen(GLListener listener) {
        super(listener);
    }

    public static ScreenConfigurator getScreenConfigurator() {
        return new ScreenConfigurator();
    }

    @Override
    public void onCreate(GLIntent intent) {
        // The base onCreate runs first, so the configuration and the screen size are ready before
        // the column is built.
        super.onCreate(intent);

        LinearGroup linearGroup = newLinearGroup();
        linearGroup.setGravity(Gravity.CENTER);
        addActor(linearGroup);

        ScreenConfigurator configuration = getScreenConfiguration();

        TextActor videoNameView = newText(configuration.getTitle());
        videoNameView.setDesiredSize(-1, -2);
        videoNameView.setFontStyle(TextActor.FontStyle.BOLD);
        videoNameView.setAlignment(BitmapFont.HAlignment.CENTER);
        videoNameView.setScrollHorizontal(true);

        // Children stack in the order added: numbers, name, time line, finished text.
        linearGroup.addActor(newText(configuration.getUpperTitle()));
        // The name is bold, centred and scrolls sideways, so a long title stays on its single
        // line.
        linearGroup.addActor(videoNameView);
        linearGroup.addActor(newTimeLine());
        linearGroup.addActor(newText(TextHelper.getUpperCaseString(R.string.svod_transition_view_finished)));
    }

    LinearGroup newLinearGroup() {
        LinearGroup linearGroup = new LinearGroup(null);
        linearGroup.setOrientation(1);
        linearGroup.setDesiredSize(-1, -2);
        linearGroup.setBaseLineAligned(true);
        linearGroup.setDividerSize(MiscHelper.getPixelDimen(R.dimen.default_components_margin));
        return linearGroup;
    }

    /**
     * Every text created here is single-line.
     */
    TextActor newText(String text) {
        TextActor textActor = new TextActor(null);
        textActor.setDesiredSize(-2, -2);
        textActor.setSingleLine(true);
        textActor.setText(text);
        return textActor;
    }

    TimeLine newTimeLine() {
        TimeLine timeLine = new TimeLine(null);
        float scale = 0.75f;
        // The bar is three quarters of the screen width, for example 960 pixels on a
        // 1280-pixel-wide screen.
        timeLine.setDesiredSize((int)(getWidth() * scale), -2);
        timeLine.setSeekable(false);
        // The bar is set full and made non-seekable, so it only shows that playback has finished.
        timeLine.setProgress(100.0f);
        return timeLine;
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        return (ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public void onShowView() {
        super.onShowView();

        // The body text differs between set-top box and mobile. Both header and body are
        // upper-cased.
        PopupMessagesController.show(TextHelper.getUpperCaseString(TheApplication.isStb() ? R.string.svod_transition_hint_body_stb : R.string.svod_transition_hint_body_mobile), TextHelper.getUpperCaseString(R.string.svod_transition_hint_header), null, PopupMessage.PopupType.SCREEN, false, 0L, new PopupMessage.MessageClickListener() {
            @Override
            public boolean onMessageClick(boolean okButton, PopupMessage msg) {
                // The countdown is stopped first, so it cannot fire after the user has answered.
                stopTimeout();
                if (TheApplication.isStb() && okButton)
                    notifyToPlayNext();
                else
                    notifyNextCanceled();
                // Returning true reports the click as handled.
                return true;
            }
        }, null);

        // The countdown starts only after the popup is requested.
        startTimeout();
    }

    @Override
    public boolean canBePushedOnStack() {
        return false;
    }

}
