/*
 * Shows a full-screen, horizontally paged tutorial whose slides are network images sized to the
 * screen height, laid over a background picture taken from resources. The static constants are
 * resolved once from app resources and the platform check; they choose the guide type, the slide
 * count and the available slide heights. onCreate picks the height closest to this screen and
 * builds the background and the pager. The pager adapter returns either a FirstSlide or LastSlide
 * wired back to the pager, or a WebImage loaded through Picasso from a URL built by
 * getUrlForSlide. Keys page, advance or close the guide, and onDestroy reports the first-launch
 * flag to the listener.
 */
package tv.privara.frontstagesdk.help.guide;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.Locale;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.WebImage;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;
import tv.privara.frontstagesdk.widget.pager.HorizontalActorPager;

public class GuideScreen extends AbstractScreen {
    private static final String WEB_IMAGE_NAME = "web_image";
    private static final String BACKGROUND_PREFIX = "guide_background_";
    private static final String GUIDE_URL = TextHelper.getString(R.string.guide_url);
    private static final String GUIDE_APP = TextHelper.getString(R.string.guide_app);
    private static final String GUIDE_SLIDE_PREFIX = TextHelper.getString(R.string.guide_slide_prefix);
    private static final String GUIDE_SLIDE_SUFFIX = TextHelper.getString(R.string.guide_slide_suffix);
    private static final String GUIDE_MOBILE_TYPE = TextHelper.getString(R.string.guide_mobile_type);
    private static final String GUIDE_STB_TYPE = TextHelper.getString(R.string.guide_stb_type);
    private static final boolean GUIDE_HAS_STB = MiscHelper.getBoolean(R.bool.guide_has_stb);
    private static final int GUIDE_MOBILE_COUNT = MiscHelper.getInt(R.integer.guide_mobile_count);
    private static final int GUIDE_STB_COUNT = MiscHelper.getInt(R.integer.guide_stb_count);
    private static final boolean isSTB = TheApplication.isStb();
    private static final boolean STB_BY_BRANDS = MiscHelper.getBoolean(R.bool.stb_with_brands);
    /**
     * The STB guide is used only when the device is a set-top box and the resources say an STB
     * guide exists. Otherwise even a set-top box gets the mobile guide.
     */
    private static final String GUIDE_TYPE = isSTB && GUIDE_HAS_STB ? GUIDE_STB_TYPE : GUIDE_MOBILE_TYPE;
    private static final boolean IS_STB_GUIDE_TYPE = GUIDE_TYPE.equalsIgnoreCase(GUIDE_STB_TYPE);
    /**
     * These are the candidate slide heights for the chosen guide type, and getProperSize picks one
     * of them for the screen.
     */
    private static final int GUIDE_SLIDE_HEIGHTS[] = MiscHelper.getIntArray(IS_STB_GUIDE_TYPE ? R.array.guide_stb_sizes : R.array.guide_mobile_sizes);
    // the first and the last slides are special ones
    private static final int SPECIAL_SLIDE_COUNT = 2;
    /**
     * For example, a mobile count of 5 gives 7 pages: index 0 and index 6 are the special slides,
     * and indices 1 to 5 are images.
     */
    private static final int SLIDE_COUNT = (IS_STB_GUIDE_TYPE ? GUIDE_STB_COUNT : GUIDE_MOBILE_COUNT) + SPECIAL_SLIDE_COUNT;
    private static final int INVALID_SIZE = -1;

    /**
     * Each call returns a fresh configurator with first start false, and the caller chains
     * setFirstStart before passing it on.
     */
    public static ScreenConfigurator getConfigurator() {
        return new ScreenConfigurator();
    }

    private ImageActor mBackground;
    private HorizontalActorPager mTutoriaslScreens;
    private boolean mIsFirstLaunch = false;
    /**
     * This stays INVALID_SIZE until onCreate. It also stays -1 when no heights are configured, and
     * that -1 then goes into the slide URLs and the background name.
     */
    private int mProperSlideSize = INVALID_SIZE;

    public GuideScreen(GLListener glListener) {
        super(glListener);
    }

    /**
     * The URL is built as GUIDE_URL/GUIDE_APP/type/language/height/prefix+number+suffix. For
     * example, slide 3 at height 720 with language "en" ends in /en/720/ followed by the prefix, 3
     * and the suffix. slideNumber is the raw pager position.
     */
    private static String getUrlForSlide(int slideNumber, int slideHeight) {
        // This is the default locale's language code, so the same device fetches different images
        // after a language change.
        String language = Locale.getDefault().getLanguage();
        String size = String.valueOf(slideHeight);
        String fileName = GUIDE_SLIDE_PREFIX + String.valueOf(slideNumber) + GUIDE_SLIDE_SUFFIX;
        Uri uri = Uri.parse(GUIDE_URL).buildUpon().appendPath(GUIDE_APP).appendPath(getGuideType()).appendPath(language).appendPath(size)
                .appendPath(fileName).build();
        return uri.toString();
    }

    /**
     * For an STB guide with brand-specific guides enabled, a known TV brand name replaces the type
     * path segment. An empty or unknown brand falls back to GUIDE_TYPE.
     */
    private static String getGuideType() {
        if (IS_STB_GUIDE_TYPE && STB_BY_BRANDS) {
            String brand = DeviceBrandHelper.getKnownTVBrand();
            if (!TextHelper.isEmpty(brand)) return brand;
        }
        return GUIDE_TYPE;
    }

    /**
     * Returns the configured height nearest to screenHeight. Because the comparison uses strict
     * less-than, a tie keeps the earlier entry. With heights {720, 1080}, a 900 screen gives diffs
     * 180 and 180 and keeps 720, while a 1000 screen gives 280 and 80 and picks 1080.
     */
    private static int getProperSize(int screenHeight) {
        if (GUIDE_SLIDE_HEIGHTS == null || GUIDE_SLIDE_HEIGHTS.length <= 0) {
            Log.e(Log.GL, "No valid sizes for guide");
            return INVALID_SIZE;
        }
        if (GUIDE_SLIDE_HEIGHTS.length == 1) return GUIDE_SLIDE_HEIGHTS[0];
        int idx = 0;
        int curDiff = Math.abs(GUIDE_SLIDE_HEIGHTS[0] - screenHeight);
        for (int i = 1; i < GUIDE_SLIDE_HEIGHTS.length; ++i) {
            int diff = Math.abs(GUIDE_SLIDE_HEIGHTS[i] - screenHeight);
            if (diff < curDiff) {
                curDiff = diff;
                idx = i;
            }
        }
        return GUIDE_SLIDE_HEIGHTS[idx];
    }

    /**
     * This looks up a drawable named, for example, guide_background_720. A result of 0 falls back
     * to the 1080 background, which also covers the -1 invalid size.
     */
    private static int getBackgroundDrawable(int slideHeight) {
        String name = BACKGROUND_PREFIX + String.valueOf(slideHeight);
        int res = BitmapCache.getDrawable(name);
        if (res == 0) res = R.drawable.guide_background_1080;
        return res;
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        // The flag must be read before the adapter builds the special slides, since they take
        // their mode from it. It is fixed for the life of the screen.
        mIsFirstLaunch = getScreenConfiguration().isFirstStart();
        mProperSlideSize = getProperSize(getHeight());

        mBackground = new ImageActor(null);
        mBackground.setDesiredSize(-1, -1);
        // RGB_565 stores two bytes per pixel and no alpha, which is enough for an opaque,
        // full-screen, center-cropped picture.
        Bitmap bitmap = BitmapCache.getBitmapFromResource(getBackgroundDrawable(mProperSlideSize), Bitmap.Config.RGB_565);
        mBackground.setImageBitmap(bitmap);
        mBackground.setScaleType(ImageActor.ScaleType.CENTER_CROP);
        addActor(mBackground);

        mTutoriaslScreens = new HorizontalActorPager(null);
        mTutoriaslScreens.setDesiredSize(-1, -1);
        mTutoriaslScreens.setAdapter(new ActorPagerAdapter() {
            @Override
            public int getItemCount() {
                return SLIDE_COUNT;
            }

            @Override
            public String getPageTitle(int position) {
                // Pages have no titles.
                return "";
            }

            @Override
            public Actor getActor(final int position, Actor reuseableActor) {
                FrameGroup container = null;
                WebImage webImage;
                // The first and last positions are special. With a non-STB guide they are native
                // slides; with an STB guide they are web images on a black container.
                if (position == 0 || position == SLIDE_COUNT - 1) {
                    if (!IS_STB_GUIDE_TYPE) {
                        // The reuse actor is cast to SpecialSlide. Only when it is null is a new
                        // slide built, wired and given its mode, so a reused slide keeps its
                        // earlier callback and mode.
                        SpecialSlide slide = (SpecialSlide)reuseableActor;
                        if (slide == null) {
                            slide = position == 0 ? new FirstSlide(null) : new LastSlide(null);
                            slide.setDesiredSize(-1, -1);
                            slide.setCallback(new SpecialSlide.SlideCallback() {
                                @Override
                                public void onCloseClick() {
                                    close();
                                }

                                @Override
                                public void onNextClick() {
                                    // Next jumps to index 1, the first image slide.
                                    mTutoriaslScreens.smoothScrollToIndex(1);
                                }

                                @Override
                                public void onRepeatClick() {
                                    // Repeat goes back to index 0, the opening slide.
                                    mTutoriaslScreens.smoothScrollToIndex(0);
                                }
                            });
                            slide.setMode(mIsFirstLaunch);
                        }
                        // Special slides return here and never reach the image-loading code below.
                        return slide;
                    }
                    // web image on a full-size black container
                    container = (FrameGroup)reuseableActor;
                    if (container == null) {
                        container = new FrameGroup(null);
                        container.setDesiredSize(-1, -1);
                        container.setLayoutWithGravity(true);
                        RectangleShape background = new RectangleShape(null);
                        background.setDesiredSize(-1, -1);
                        background.setColor(Color.BLACK);
                        container.addActor(background);
                        webImage = new WebImage(WEB_IMAGE_NAME);
                        webImage.setDesiredSize(-1, -1);
                        container.addActor(webImage);
                    }
                }
                // Middle positions have no container, so the image is looked for in the reuse
                // actor itself, which may be a bare WebImage or a group.
                if (container == null) webImage = findWebImage(reuseableActor);
                else webImage = findWebImage(container);
                Actor actor;
                // When no image can be reused, a fresh unnamed WebImage becomes the whole page.
                // Otherwise the reused actor, or the container, is returned as the page.
                if (webImage == null) {
                    webImage = new WebImage(null);
                    webImage.setDesiredSize(-1, -1);
                    actor = webImage;
                } else {
                    if (container == null) actor = reuseableActor;
                    else actor = container;
                }
                String url = getUrlForSlide(position, mProperSlideSize);
                Log.d(Log.GL, "urlForSlide = ", url);
                // The image is resized to fit inside the screen bounds while keeping its aspect
                // ratio, and onlyScaleDown leaves smaller images at their own size.
                TheApplication.getPicasso().load(url).resize(getWidth(), getHeight()).centerInside().onlyScaleDown().inBitmap(true).into(webImage);
                return actor;
            }
        });

        // When the pager recycles a page, its pending Picasso request is cancelled before the
        // image is recycled. This keeps a late download from landing in an actor that has been
        // reused for another position.
        mTutoriaslScreens.setActorRecyclerListener(new AbsList.ActorRecyclerListener() {
            @Override
            public void onActorRecycled(AbsList list, Actor actor) {
                WebImage webImage = findWebImage(actor);
                if (webImage != null) {
                    TheApplication.getPicasso().cancelRequest(webImage);
                    webImage.recylce();
                }
            }
        });
        addActor(mTutoriaslScreens);
    }

    /**
     * Returns the actor itself if it is a WebImage, or the child named WEB_IMAGE_NAME if it is a
     * group. It returns null for anything else, or when a group has no such child.
     */
    private WebImage findWebImage(Actor actor) {
        if (actor instanceof WebImage) return (WebImage)actor;
        if (actor instanceof Group) return (WebImage)((Group)actor).findActor(WEB_IMAGE_NAME);
        return null;
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // Narrows the base configuration to this screen's configurator, which carries the
        // first-start flag.
        return (ScreenConfigurator)super.getScreenConfiguration();
    }

    @Override
    public void onDestroy() {
        // The listener hears whether this was the first launch before the base class tears the
        // screen down.
        getGlListener().onHelpFinished(mIsFirstLaunch);
        super.onDestroy();
    }

    @Override
    public boolean keyDown(int keycode, int count) {
        // Horizontal keys go to the pager first, and reach the base class only if the pager does
        // not consume them.
        if (Keys.isHorzNav(keycode) && GdxHelper.keyDown(mTutoriaslScreens, keycode, count)) return true;
        return super.keyDown(keycode, count);
    }

    @Override
    public boolean keyUp(int keycode) {
        // An Enter-like key advances from the first page and closes from the last page. On middle
        // pages it falls through to the base class.
        if (Keys.likeEnter(keycode)) {
            int index = mTutoriaslScreens.getActiveIndex();
            if (index == 0) {
                mTutoriaslScreens.smoothScrollToIndex(1);
                return true;
            }
            if (index == SLIDE_COUNT - 1) {
                close();
                return true;
            }
        }
        else if (keycode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.keyUp(keycode);
    }

    /**
     * This holds the flag that onCreate reads. setFirstStart returns this, so calls chain, as in
     * getConfigurator().setFirstStart(true).
     */
    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
        private boolean mFirstStart;

        public boolean isFirstStart() {
            return mFirstStart;
        }

        public ScreenConfigurator setFirstStart(boolean firstStart) {
            mFirstStart = firstStart;
            return this;
        }
    }
}
