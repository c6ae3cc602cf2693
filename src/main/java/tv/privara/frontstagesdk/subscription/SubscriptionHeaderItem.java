/*
 * Builds a list header made of a title text followed by a check-mark image, in a thin and a bold
 * variant, and keeps both variants in step. createGroup lays out one variant. setText and setMark
 * then find the title and the check in each variant by actor id and update both together, giving
 * the bold variant the active color.
 */
package tv.privara.frontstagesdk.subscription;

import com.badlogic.gdx.scenes.scene2d.Group;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.AbstractListHeaderItem;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;

public class SubscriptionHeaderItem extends AbstractListHeaderItem {
    /**
     * setText and setMark find children by these ids, so they must match the ids used in
     * createGroup.
     */
    private final static String TITLE_ID = "SubscriptionTitleItemView_Title";
    private final static String CHECK_ID = "SubscriptionTitleItemView_Check";

    public SubscriptionHeaderItem(String titleText) {
        super(titleText);
    }

    @Override
    protected LinearGroup createGroup(boolean isBold) {
        LinearGroup group = new LinearGroup(null);
        group.setDesiredSize(-2, -2);
        group.setBaseLineAligned(true);
        // Spacing between title and check is half the default margin.
        group.setDividerSize(MiscHelper.getDefaultMargin() / 2);

        TextActor title = new TextActor(TITLE_ID);
        title.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.material_font_size_title));
        // The bold variant gets the BOLD font and the thick check icon; the thin variant gets BOOK
        // and the thin icon.
        if(isBold)
            title.setFontStyle(TextActor.FontStyle.BOLD);
        else
            title.setFontStyle(TextActor.FontStyle.BOOK);
        title.setDesiredSize(-2, -2);
        group.addActor(title);

        ImageActor check = new ImageActor(CHECK_ID);
        // Check height is three quarters of the title font size, truncated to an int; for example,
        // a font size of 21 gives 15.
        check.setDesiredSize(-1, (int) (title.getFontSize() * 0.75f));
        check.setKeepAspect(ImageActor.KeepAspect.Horizontal);
        if(isBold)
            check.setImageResource(R.drawable.check_mark_icon);
        else
            check.setImageResource(R.drawable.check_mark_thin_icon);

        group.addActor(check);

        return group;
    }

    public void setText(String titleText) {
        ((TextActor) ((Group) getThin()).findActor(TITLE_ID)).setText(titleText);

        //in bold part use the active color too
        TextActor boldTextView = (TextActor) ((Group) getBold()).findActor(TITLE_ID);
        boldTextView.setText(titleText);
        boldTextView.setColor(MiscHelper.colorFrom(R.color.active_color));
    }

    public void setMark(boolean marked) {
        ((ImageActor) ((Group) getThin()).findActor(CHECK_ID)).setVisibility(marked ? 1 : 2);
        ImageActor boldMarkView = (ImageActor) ((Group) getBold()).findActor(CHECK_ID);
        // Only the bold check is tinted with the active color, matching the bold title in setText.
        MiscHelper.setColorFrom(boldMarkView.color, R.color.active_color);
        boldMarkView.setVisibility(marked ? 1 : 2);
    }
}
