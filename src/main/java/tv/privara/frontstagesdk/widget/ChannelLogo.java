/*
 * Channel badge that stacks the channel number, the channel name and a logo fetched from the web
 * in a linear group. A separate custom icon is placed to the right of the number. The static
 * factories size the parts for a default look, a larger loupe look, or a fixed height.
 * create(height) hides the texts and the icon when the height cannot hold them. setChannel fills
 * in the texts and starts the logo load through Picasso, and recycle cancels that load and
 * releases the image.
 */
package tv.privara.frontstagesdk.widget;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.SizeHelper;

public class ChannelLogo extends FrameGroup {

    /**
     * Half the default component margin. It serves both as the gap between stacked items and as
     * the custom icon's left margin.
     */
    private static final int COMPONENTS_MARGIN = SizeHelper.getDPScaledDimen(R.dimen.default_components_margin) / 2;
    private static final int DEFAULT_FONT_SIZE = SizeHelper.getDPScaledDimen(R.dimen.channel_logo_view_default_font_size);
    private static final int DEFAULT_LOGO_HEIGHT = SizeHelper.getDPScaledDimen(R.dimen.channel_logo_view_default_logo_height);
    public static final int LOUPE_FONT_SIZE = SizeHelper.getDPScaledDimen(R.dimen.channel_logo_view_loupe_font_size);
    public static final int LOUPE_LOGO_HEIGHT = SizeHelper.getDPScaledDimen(R.dimen.channel_logo_view_loupe_logo_height);
    
    private LinearGroup linearGroup;
    private TextActor channelNumberText;
    private TextActor channelNameText;
    public WebImage logoImage;
    private ImageActor customImage;

    public static ChannelLogo createDefault() {
        return createDefault(false);
    }

    public static ChannelLogo createDefault(boolean isChannelNameVisible) {
        ChannelLogo logo = new ChannelLogo(null);
        // Uses the same 1/2 codes that setCustomImageVisible maps to visible and not visible. Only
        // the number text's font size is set on this path.
        logo.channelNameText.setVisibility(isChannelNameVisible ? 1 : 2);
        
        logo.channelNumberText.setFontSize(DEFAULT_FONT_SIZE);
        
        logo.logoImage.setDesiredSize(-1, DEFAULT_LOGO_HEIGHT);
        
        logo.customImage.setDesiredSize(-2, DEFAULT_FONT_SIZE);
        logo.customImage.setMargin(COMPONENTS_MARGIN, 0, 0, 0);
        
        return logo;
    }
    
    public static ChannelLogo createLoupe() {
        return createLoupe(true);
    }
    
    /**
     * The loupe variant shows the name by default and gives the number and the name the same
     * larger font.
     */
    public static ChannelLogo createLoupe(boolean isChannelNameVisible) {
        ChannelLogo logo = new ChannelLogo(null);
        
        logo.logoImage.setDesiredSize(-1, LOUPE_LOGO_HEIGHT);
        logo.channelNameText.setVisibility(isChannelNameVisible ? 1 : 2);
        
        logo.channelNumberText.setFontSize(LOUPE_FONT_SIZE);
        logo.channelNameText.setFontSize(LOUPE_FONT_SIZE);
        
        logo.customImage.setDesiredSize(-2, LOUPE_FONT_SIZE);
        logo.customImage.setMargin(COMPONENTS_MARGIN, 0, 0, 0);
        
        return logo;
    }
    
    /**
     * Builds on the default variant with the name shown. It then measures both texts without
     * constraints to find out whether the requested height can fit the full stack.
     */
    public static ChannelLogo create(int height, boolean customImageIsVisible, int customImageDrawable) {
        ChannelLogo logo = createDefault(true);
        logo.setDesiredSize(-2, height);
        logo.setCustomImageVisible(customImageIsVisible);
        logo.setCustomImageResource(customImageDrawable);
        
        logo.channelNumberText.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
        logo.channelNameText.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
        
        // For example, number 20, margin 4, name 20, margin 4 and loupe logo 40 give 88. A height
        // of 60 hides the texts and the icon, and the logo keeps its default height because 40
        // does not exceed 60. A height of 30 also shrinks the logo to 30.
        int channelLogoMinHeight = logo.channelNumberText.getMeasuredHeight() + COMPONENTS_MARGIN + logo.channelNameText.getMeasuredHeight() + COMPONENTS_MARGIN + LOUPE_LOGO_HEIGHT;
        
        if(height < channelLogoMinHeight) {
            logo.channelNameText.setVisibility(2);
            logo.channelNumberText.setVisibility(2);
            logo.customImage.setVisibility(2);
            
            if(LOUPE_LOGO_HEIGHT > height)
                logo.logoImage.setDesiredSize(-1, height);
        }
        
        // Fading is switched on only on this path; the constructor leaves it off.
        logo.logoImage.setUseFadeAnimation(true);
        
        return logo;
    }
    
    public ChannelLogo(String name) {
        super(name);
        setLayoutWithGravity(true);
        setInterceptable(true);
        
        linearGroup = new LinearGroup(null);
        linearGroup.setDesiredSize(-1, -2);
        linearGroup.setGravity(Gravity.CENTER_VERTICAL);
        linearGroup.setOrientation(1);
        linearGroup.setDividerSize(COMPONENTS_MARGIN);
        linearGroup.setBaseLineAligned(true);
        linearGroup.touchable = false;
        
        channelNumberText = new TextActor(null);
        channelNameText = new TextActor(null);
        
        logoImage = new WebImage(null);
        logoImage.setScaleType(ImageActor.ScaleType.FIT_CENTER);
        logoImage.setUseFadeAnimation(false);
        
        linearGroup.addActor(channelNumberText);
        linearGroup.addActor(channelNameText);
        linearGroup.addActor(logoImage);
        
        customImage = new ImageActor(null);
        customImage.setHasMipmap(true);
        // Starts with code 1, the same value setCustomImageVisible(true) uses.
        customImage.setVisibility(1);
        customImage.touchable = false;
        
        addActor(linearGroup);
        addActor(customImage);
    }
    
    public void setCustomImageResource(int drawable) {
        customImage.setImageResource(drawable);
    }
    
    public void setCustomImageVisible(boolean visible) {
        customImage.setVisibility(visible ? 1 : 2);
    }
    
    /**
     * channelModel must not be null. The number is turned into text with String.valueOf.
     */
    public void setChannel(ChannelModel channelModel) {
        channelNumberText.setText(String.valueOf(channelModel.number));
        channelNameText.setText(channelModel.getName());
        
        // The request targets logoImage, which is the same target that recycle later cancels.
        TheApplication.getPicasso().loadWithServer(channelModel.srcImgFile).inBitmap(true).into(logoImage);
    }

    @Override
    public void onLayout(int l, int b) {
        super.onLayout(l, b);
        
        // Centres the icon vertically on the number text and puts it to the right of the number.
        // It uses the number's position inside the linear group.
        getLayouter(customImage).alignExternalCenter(channelNumberText).toRightOf(channelNumberText);
        
        // shift by the vertical offset of the centered linear group
        customImage.y += (b - linearGroup.getMeasuredHeight()) / 2;
    }
    
    /**
     * Cancels the pending load first, so that no request still targets the image while it is being
     * released.
     */
    public void recycle() {
        TheApplication.getPicasso().cancelRequest(logoImage);
        logoImage.recylce();
    }
}
