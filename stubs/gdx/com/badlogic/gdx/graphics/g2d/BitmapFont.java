// Stand-in for libGDX's BitmapFont (the fork's g2d): real metrics from a text .fnt; drawn texts are recorded per frame.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures with the glyph advances of its BitmapFontData times the scale. Nothing is drawn: each
 * line a draw call would draw is recorded instead (none in a fully transparent colour, which
 * shows nothing), and the backend publishes the record at the end of each frame
 * (getTextsDrawnLastFrame).
 */
public class BitmapFont {
	public enum HAlignment {
		LEFT, CENTER, RIGHT
	}

	public static class TextBounds {
		public float width;
		public float height;

		public void set(TextBounds bounds) {
			width = bounds.width;
			height = bounds.height;
		}
	}

	public static class Glyph {
		int xadvance;
		int height;
		Map<Character, Integer> kerning;

		public int getXadvance() {
			return xadvance;
		}

		/** The extra advance when ch follows this glyph. */
		public int getKerning(char ch) {
			Integer amount = kerning == null ? null : kerning.get(ch);
			return amount == null ? 0 : amount;
		}
	}

	/**
	 * A font read from an AngelCode BMFont text file with one page; line 1 gives the size
	 * (info size=), line 2 the line height and base (common), line 3 the page image (page file=),
	 * then char and kerning lines.
	 */
	public static class BitmapFontData {
		private final Map<Character, Glyph> glyphs = new HashMap<>();
		private final String imagePath;
		final float fontSize;
		final float lineHeight;
		/** The height of a capital letter (H) as the font draws it. */
		final float capHeight;
		/** Below the baseline, so negative. */
		final float descent;
		float scaleX = 1, scaleY = 1;

		/** Characters are drawn y up; flip (y down) is not supported and must be false. */
		public BitmapFontData(FileHandle fontFile, boolean flip) {
			Map<String, String> info, common, page;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(fontFile.read(), StandardCharsets.UTF_8))) {
				info = fields(reader.readLine());
				common = fields(reader.readLine());
				page = fields(reader.readLine());
				for (String line; (line = reader.readLine()) != null; ) {
					Map<String, String> f = fields(line);
					if (line.startsWith("char ")) {
						Glyph glyph = new Glyph();
						glyph.xadvance = Integer.parseInt(f.get("xadvance"));
						glyph.height = Integer.parseInt(f.get("height"));
						glyphs.put((char) Integer.parseInt(f.get("id")), glyph);
					} else if (line.startsWith("kerning ")) {
						Glyph first = glyphs.get((char) Integer.parseInt(f.get("first")));
						if (first == null)
							continue;
						if (first.kerning == null)
							first.kerning = new HashMap<>();
						first.kerning.put((char) Integer.parseInt(f.get("second")), Integer.parseInt(f.get("amount")));
					}
				}
			} catch (IOException | RuntimeException e) {
				throw new GdxRuntimeException("Cannot read font file " + fontFile.path(), e);
			}
			if (glyphs.isEmpty())
				throw new GdxRuntimeException("No glyphs found in " + fontFile.path());
			fontSize = Float.parseFloat(info.get("size"));
			lineHeight = Float.parseFloat(common.get("lineHeight"));
			float base = Float.parseFloat(common.get("base"));
			Glyph capital = glyphs.get('H');
			capHeight = capital != null ? capital.height : base;
			descent = base - lineHeight;
			imagePath = fontFile.parent().child(page.get("file")).path();
		}

		/** The key=value pairs of a line; quotes are dropped. */
		private static Map<String, String> fields(String line) {
			Map<String, String> fields = new HashMap<>();
			for (String token : line.split(" ")) {
				int eq = token.indexOf('=');
				if (eq > 0)
					fields.put(token.substring(0, eq), token.substring(eq + 1).replace("\"", ""));
			}
			return fields;
		}

		/** The page image, as a path for Gdx.files.internal. */
		public String getImagePath() {
			return imagePath;
		}

		public float getScaleX() {
			return scaleX;
		}

		/** Null when the font has no glyph for ch. */
		public Glyph getGlyph(char ch) {
			return glyphs.get(ch);
		}
	}

	/** One line of text a draw call drew: where its top-left was, at what scale and in what colour. */
	public static class DrawnText {
		public final String text;
		public final float x;
		public final float y;
		public final BitmapFont font;
		public final float scale;
		public final Color color;

		DrawnText(String text, float x, float y, BitmapFont font) {
			this.text = text;
			this.x = x;
			this.y = y;
			this.font = font;
			this.scale = font.data.scaleY;
			this.color = new Color(font.color);
		}
	}

	private static List<DrawnText> sDrawing = new ArrayList<>();
	private static volatile List<DrawnText> sDrawnLastFrame = Collections.emptyList();

	private final BitmapFontData data;
	private final Color color = new Color(1, 1, 1, 1);
	private boolean distanceFieldFont;
	private int distanceFieldFontSpread;

	/** The region and integer positions only matter to drawing, which does not happen here. */
	public BitmapFont(BitmapFontData data, TextureRegion region, boolean integer) {
		this.data = data;
	}

	/**
	 * The lines drawn during the last frame the backend completed, in drawing order (texts drawn
	 * into frame buffers included). Safe to read from any thread.
	 */
	public static List<DrawnText> getTextsDrawnLastFrame() {
		return sDrawnLastFrame;
	}

	/** Called by the backend on the render thread, where all drawing happens, after each frame. */
	public static void endFrame() {
		sDrawnLastFrame = Collections.unmodifiableList(sDrawing);
		sDrawing = new ArrayList<>();
	}

	public BitmapFontData getData() {
		return data;
	}

	public void setScale(float scale) {
		data.scaleX = scale;
		data.scaleY = scale;
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	/** The size the font was made at (info size=), unscaled. */
	public float getFontSize() {
		return data.fontSize;
	}

	public float getLineHeight() {
		return data.lineHeight * data.scaleY;
	}

	public float getCapHeight() {
		return data.capHeight * data.scaleY;
	}

	public float getDescent() {
		return data.descent * data.scaleY;
	}

	public void setDistanceFieldFont(boolean distanceFieldFont) {
		this.distanceFieldFont = distanceFieldFont;
	}

	public boolean isDistanceFieldFont() {
		return distanceFieldFont;
	}

	public void setDistanceFieldFontSpread(int spread) {
		distanceFieldFontSpread = spread;
	}

	public int getDistanceFieldFontSpread() {
		return distanceFieldFontSpread;
	}

	/** A single line: the advances (with kerning) of the chars start..end-1 and the cap height. */
	public TextBounds getBounds(CharSequence str, int start, int end) {
		TextBounds bounds = new TextBounds();
		bounds.width = lineWidth(str, start, end);
		bounds.height = getCapHeight();
		return bounds;
	}

	/** The widest line, and the cap height plus a line height per further line. */
	public TextBounds getMultiLineBounds(CharSequence str) {
		TextBounds bounds = new TextBounds();
		int lines = 0;
		for (int start = 0; start <= str.length(); start = lineEnd(str, start) + 1, lines++)
			bounds.width = Math.max(bounds.width, lineWidth(str, start, lineEnd(str, start)));
		bounds.height = getCapHeight() + (lines - 1) * getLineHeight();
		return bounds;
	}

	public void drawMultiLine(SpriteBatch batch, CharSequence str, float x, float y) {
		drawMultiLine(batch, str, x, y, 0, HAlignment.LEFT);
	}

	/** y is the top of the first line; each line is aligned within alignWidth from x. */
	public void drawMultiLine(SpriteBatch batch, CharSequence str, float x, float y, float alignWidth, HAlignment alignment) {
		for (int start = 0; start <= str.length(); start = lineEnd(str, start) + 1, y -= getLineHeight()) {
			int end = lineEnd(str, start);
			float lineX = x;
			if (alignment != HAlignment.LEFT) {
				float space = alignWidth - lineWidth(str, start, end);
				lineX += alignment == HAlignment.CENTER ? space / 2 : space;
			}
			if (end > start && color.a > 0)
				sDrawing.add(new DrawnText(str.subSequence(start, end).toString(), lineX, y, this));
		}
	}

	private static int lineEnd(CharSequence str, int start) {
		int end = start;
		while (end < str.length() && str.charAt(end) != '\n')
			end++;
		return end;
	}

	private float lineWidth(CharSequence str, int start, int end) {
		float width = 0;
		Glyph last = null;
		for (int i = start; i < end; i++) {
			char ch = str.charAt(i);
			Glyph glyph = data.getGlyph(ch);
			if (glyph == null)
				continue;
			if (last != null)
				width += last.getKerning(ch);
			width += glyph.xadvance;
			last = glyph;
		}
		return width * data.scaleX;
	}
}
