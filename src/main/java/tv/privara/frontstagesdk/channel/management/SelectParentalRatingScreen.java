/*
 * Screen for picking a parental rating level for one channel, showing that channel's logo above a
 * list of all levels. The channel's current level is passed to the list as its selected item.
 * Callers build it through createIntent, which stores the channel and a return callback in a
 * configurator that the screen reads back in onCreate. Choosing any level, including the current
 * one, passes that level to the callback and closes the screen. Pressing back passes the channel's
 * existing level instead.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Arrays;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ParentalRating;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.SingleChoiceList;

public class SelectParentalRatingScreen extends AbstractScreen {

    private static final int TOP_MARGIN = MiscHelper.getDefaultMargin();

    public interface Callback {
        void onReturn(int returnedPr);
    }

    public static GLIntent createIntent(ChannelModel channel, Callback callback) {
        GLIntent intent = new GLIntent(SelectParentalRatingScreen.class);
        intent.setScreenConfigurator(new Configurator()
            .setChannel(channel)
            .setCallback(callback));
        return intent;
    }

    /**
     * Carries the channel and callback from createIntent into the screen. The no-argument onReturn
     * reports the channel's unchanged prLevel and is the one used on back-press.
     */
    private static class Configurator implements AbstractScreen.ScreenConfigurator {

        private ChannelModel channel;
        private Callback callback;

        Configurator setChannel(ChannelModel channel) {
            this.channel = channel;
            return this;
        }

        ChannelModel getChannel() {
            return channel;
        }

        Configurator setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        void onReturn(int returnedPr) {
            callback.onReturn(returnedPr);
        }

        void onReturn() {
            callback.onReturn(channel.prLevel);
        }
    }

    private ChannelLogo mLogo;
    private SingleChoiceList<Integer> mChoiceList;

    public SelectParentalRatingScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    protected Configurator getScreenConfiguration() {
        return (Configurator)super.getScreenConfiguration();
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        mLogo = ChannelLogo.createLoupe();
        mLogo.setChannel(getScreenConfiguration().getChannel());
        // The logo is measured with zero specs before layout so its height is already known when
        // the list below it is sized.
        mLogo.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0),
            Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));

        mChoiceList = new SingleChoiceList<Integer>(null);
        // The list gets the screen's measured height minus the logo's. For example, a 720 high
        // screen with a 200 high logo leaves 520 for the levels.
        mChoiceList.setDesiredSize(-1, getMeasuredHeight() - mLogo.getMeasuredHeight());
        mChoiceList.setShowCheck(false);
        // Because reselection is allowed, confirming the level the channel already has still fires
        // the listener and closes the screen.
        mChoiceList.setCanSelectAlreadySelected(true);
        mChoiceList.setItems(Arrays.asList(ParentalRating.LEVELS), getScreenConfiguration().getChannel().prLevel, true);
        mChoiceList.setTitleRetriever(new SingleChoiceList.TitleRetriever<Integer>() {
            @Override
            public String getTitle(Integer item, int pos) {
                return TextHelper.getPrLevelTitle(item);
            }
        });
        mChoiceList.setChoiceSelectedListener(new SingleChoiceList.ChoiceSelectedListener<Integer>() {
            @Override
            public boolean onChoiceSelected(SingleChoiceList<Integer> list, int pos, Integer item) {
                getScreenConfiguration().onReturn(item);
                close();
                return true;
            }
        });

        LinearGroup group = new LinearGroup(null);
        group.setBaseLineAligned(true);
        // vertical orientation
        group.setOrientation(1);
        group.setMargin(0, 0, 0, TOP_MARGIN);
        group.addActor(mLogo);
        group.addActor(mChoiceList);

        addActor(group);
        // Only the choice list is registered as keyable, so key navigation on this screen moves
        // through the levels.
        addKeyable(mChoiceList);
    }

    /**
     * Reports the unchanged level before the normal back handling, so the caller's callback runs
     * even when no level was chosen.
     */
    @Override
    public boolean onBackPressed() {
        getScreenConfiguration().onReturn();
        return super.onBackPressed();
    }

    @Override
    public boolean canBePushedOnStack() {
        return false;
    }
}
