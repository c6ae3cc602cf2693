/*
 * Builds preconfigured TextActor widgets for list rows, VOD and episode labels and hub poster
 * names, and lays a poster name out over two lines. A single static helper TextActor, set up once
 * in the static initializer, is used only for measuring. Its bold single-line height at the poster
 * name font size fixes HUB_POSTER_VIDEO_NAME_HEIGHT, and later calls set its text and ellipsis
 * flag and measure it, to fit words to a line or to get truncated text. Each measuring call
 * overwrites that shared state. updateHubPosterVideoName expects the group to hold two TextActors,
 * found under the two line keys.
 */
package tv.privara.frontstagesdk.widget.factrories;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.hubmenu.HubRecommendationPosterAdapter;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.TextActor;

public class TextFactory {
	/**
	 * Set by the static initializer to the measured one-line height of the helper, and used as the
	 * fixed height of poster name actors and measure specs.
	 */
	public static int HUB_POSTER_VIDEO_NAME_HEIGHT = 0;
	public static final String HUB_POSTER_VIDEO_NAME_FIRST_LINE_KEY = "name_1";
	public static final String HUB_POSTER_VIDEO_NAME_SECOND_LINE_KEY = "name_2";
	
	/**
	 * Measuring helper only; every measuring call rewrites its text and ellipsis flag, so its
	 * state holds only until the next call.
	 */
	private static TextActor sHelperTextActor = new TextActor(null);
	
	static {
		sHelperTextActor.setSingleLine(true);
		sHelperTextActor.setEllipsis(false);
		sHelperTextActor.setFontSize(HubRecommendationPosterAdapter.NAME_FONT_SIZE);
		sHelperTextActor.setFontStyle(TextActor.FontStyle.BOLD);
		// Measured with zero specs so the result depends on font size and style, not on any width;
		// only the height is kept.
		sHelperTextActor.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
		HUB_POSTER_VIDEO_NAME_HEIGHT = sHelperTextActor.getMeasuredHeight();
	}
	
	public static TextActor createListStyleText(boolean selected) {
		TextActor result = new TextActor(null);
		result.setResourceFontSize(R.dimen.default_font_size_large);
		result.setSingleLine(true);
		result.setAlignment(BitmapFont.HAlignment.CENTER, TextActor.VAlignment.CENTER);
		// Selected rows show the full text in bold active color, while unselected rows are
		// truncated with an ellipsis.
		result.setEllipsis(!selected);
		
		if (selected) {
			result.setFontStyle(TextActor.FontStyle.BOLD);
			result.setColor(MiscHelper.colorFrom(R.color.active_color));
		}
		
		return result;
	}
	
	public static TextActor createVodLabel(VODShortItemModel model){
		TextActor result = new TextActor(null);
		result.setDesiredSize(-1, -2);
		result.setSingleLine(true);
		result.setAlignment(BitmapFont.HAlignment.CENTER);
		result.setScrollHorizontal(true);
		result.setFontStyle(TextActor.FontStyle.BOLD);
		result.setDPScaledResourceFontSize(R.dimen.vod_asset_name_font_size);
		result.setText(TextHelper.upperCaseString(model.getName()));

		return result;
	}
	
	public static TextActor createEpisodeLabel(Series series) {
		TextActor result = new TextActor(null);
		result.setDesiredSize(-1, -2);
		result.setSingleLine(true);
		result.setAlignment(BitmapFont.HAlignment.CENTER);
		result.setScrollHorizontal(true);
		result.setFontStyle(TextActor.FontStyle.ExLt);
		result.setDPScaledResourceFontSize(R.dimen.vod_asset_episode_font_size);
		// With seasonNumber 2, number 5 and name "Pilot" the format gives "2.05 Pilot" before
		// upper-casing; %02d pads the episode number to two digits.
		result.setText(TextHelper.upperCaseString(String.format("%d.%02d %s", series.seasonNumber, series.number, series.name)));
		
		return result;
	}
	
	public static TextActor createHubPosterVideoName(String videoName) {
		TextActor result = new TextActor(videoName);
		result.setDesiredSize(-2, HUB_POSTER_VIDEO_NAME_HEIGHT);
		result.setFontSize(HubRecommendationPosterAdapter.NAME_FONT_SIZE);
		result.setEllipsis(true);
		result.setSingleLine(true);
		
		return result;
	}
	
	public static void updateHubPosterVideoName(Group group, String videoName) {		
		TextActor firstLineText = (TextActor)group.findActor(HUB_POSTER_VIDEO_NAME_FIRST_LINE_KEY);
		TextActor secondLineText = (TextActor)group.findActor(HUB_POSTER_VIDEO_NAME_SECOND_LINE_KEY);
		// Upper-cased before splitting so the measured widths match the text that is finally
		// shown.
		videoName = TextHelper.upperCaseString(videoName);
		// Splits on single spaces, so two spaces in a row give an empty word, which is kept and
		// rejoined with spaces.
		String[] words = videoName.split(" ");
		
		String line = "";
		sHelperTextActor.setEllipsis(false);
		int wordsUsed;
		// Greedy fill: each pass measures the current line plus the next word and keeps the word
		// only if the width stays below the poster width minus padding on both sides; it stops at
		// the first word that does not fit, leaving wordsUsed at the first unplaced word.
		for (wordsUsed = 0; wordsUsed < words.length; wordsUsed++) {
			sHelperTextActor.setText(line + (wordsUsed > 0 ? " " : "") + words[wordsUsed]);
			sHelperTextActor.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(HUB_POSTER_VIDEO_NAME_HEIGHT, 1073741824));
			if (sHelperTextActor.getMeasuredWidth() < HubRecommendationPosterAdapter.VOD_POSTER_WIDTH - HubRecommendationPosterAdapter.PADDING * 2) {
				line += (wordsUsed > 0 ? " " : "") + words[wordsUsed];
			}
			else {
				break;
			}
		}
		
		// Zero means even the first word is too wide, so the whole name goes on the first line
		// truncated to the VOD poster width and the second line is cleared.
		if (wordsUsed == 0) {
			firstLineText.setText(getDisplayedHubPosterName(videoName, false));
			secondLineText.setText("");
		}
		else {
			firstLineText.setText(line);
			String secondLine = "";
			// Remaining words are rejoined with single spaces: for "A B C D" where only "A B"
			// fits, the first line is "A B" and the second "C D", truncated to one line; if every
			// word fits, the second line is empty.
			while (wordsUsed < words.length) {
				secondLine += words[wordsUsed];
				if (wordsUsed < words.length - 1) {
					secondLine += " ";
				}
				wordsUsed++;
			}
			secondLineText.setText(getDisplayedHubPosterName(secondLine, false));
		}
	}
	
	public static String getDisplayedHubPosterName(String defaultName, boolean posterForProgram) {
		// Ellipsis is switched on here because the greedy fill turns it off, so the laid-out text
		// is cut to the exact poster width minus padding.
		sHelperTextActor.setEllipsis(true);
		sHelperTextActor.setText(defaultName);
		// Program posters are measured against PROGRAM_POSTER_WIDTH and all others against
		// VOD_POSTER_WIDTH.
		sHelperTextActor.measure(Actor.ActorMeasureSpec.makeMeasureSpec((posterForProgram ? HubRecommendationPosterAdapter.PROGRAM_POSTER_WIDTH : HubRecommendationPosterAdapter.VOD_POSTER_WIDTH) - HubRecommendationPosterAdapter.PADDING * 2, 1073741824), Actor.ActorMeasureSpec.makeMeasureSpec(HUB_POSTER_VIDEO_NAME_HEIGHT, 1073741824));
		return sHelperTextActor.getLayoutText();
	}
}
