/*
 * Shows one news item: an upper-cased, single-line, horizontally scrolling title over the top
 * quarter of the screen, with the full text in a DescriptionView below it. The News travels from
 * createIntent inside the private ScreenConfigurator attached to the GLIntent and is read back in
 * onCreate.
 */
package tv.privara.frontstagesdk.news;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.News;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.DescriptionView;
import tv.privara.frontstagesdk.widget.TextActor;

public class NewsDescriptionScreen extends AbstractScreen {

    private TextActor mTitle;
    private DescriptionView mDescriptionView;

    /**
     * Private, so createIntent is the only way to build an intent carrying the News.
     */
    private static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
        
        private News mNews;

        ScreenConfigurator setNews(News news) {
            mNews = news;
            return this;
        }

        public News getNews() {
            return mNews;
        }
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // The cast relies on the screen having been opened through createIntent, which attaches
        // this configurator type.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }

    public static GLIntent createIntent(News news){
        return new GLIntent(NewsDescriptionScreen.class,
                new ScreenConfigurator().setNews(news));
    }

    public NewsDescriptionScreen(GLListener listener) {
        super(listener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);

        mTitle = new TextActor(null);
        // Height is a quarter of the screen; for example, 1080 gives 270.
        mTitle.setDesiredSize(-1, getMeasuredHeight() / 4);
        mTitle.setGravity(Gravity.TOP);
        mTitle.setAlignment(BitmapFont.HAlignment.CENTER, TextActor.VAlignment.DOWN);
        mTitle.setResourceFontSize(R.dimen.material_font_size_display_0);
        mTitle.setFontStyle(TextActor.FontStyle.BOLD);
        mTitle.setSingleLine(true);
        mTitle.setScrollHorizontal(true);
        mTitle.setText(TextHelper.upperCaseString(getScreenConfiguration().getNews().getTitle()));
        addActor(mTitle);
        
        mDescriptionView = new DescriptionView(null);
        // Takes the remaining three quarters minus a margin above and below. For a height of 1080
        // that is 810 minus twice TOP_BOTTON_MARGIN.
        mDescriptionView.setDesiredSize(-1, getMeasuredHeight() * 3 / 4 - DescriptionView.TOP_BOTTON_MARGIN * 2);
        mDescriptionView.setGravity(Gravity.BOTTOM);
        mDescriptionView.setText(getScreenConfiguration().getNews().getText());
        addActor(mDescriptionView);
        // Registered as keyable so it receives key events.
        addKeyable(mDescriptionView);
    }
}
