/*
 * Bridges work onto the libGDX application thread and measures text with a BitmapFont. Runnables
 * are posted through Gdx.app and silently dropped when there is no application. Actor checks
 * decide whether a scene2d actor is shown and has size, and key events are forwarded only to such
 * actors. wrapText breaks a string into lines that fit a pixel width using glyph advances and
 * kerning, cutText keeps the first lines of that result, and ellipsizeText shortens the last kept
 * line to fit "...".
 */
package tv.privara.frontstagesdk.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GdxHelper {

   private static final char[] WRAP_CHARS = {' '};
   private static final String ELLIPSIS = "...";

   public static void runOnGdxThread(Runnable runnable) {
      Application app = Gdx.app;
      // When Gdx.app is null, before the application exists or after it is gone, the runnable is
      // dropped rather than queued.
      if(app != null) app.postRunnable(runnable);
   }

   public static void runOnGdxThread(Runnable runnable, long delayMilis) {
      Application app = Gdx.app;
      if(app != null) {
         // Zero or negative delays post immediately.
         if(delayMilis <= 0L) app.postRunnable(runnable);
         else app.postRunnable(runnable, delayMilis);
      }
   }

   public static void removeRunnable(Runnable runnable) {
      Application app = Gdx.app;
      if(app != null) app.removeRunnable(runnable);
   }

   public static String makeSingleLine(String str) {
      // Only '\n' is replaced, so a "\r\n" pair leaves a '\r' behind.
      return str.replaceAll("\n", " ");
   }

   public static boolean isVisible(Actor actor) {
      // Besides its own visible flag, the actor must be attached to a parent and not fully
      // transparent.
      return actor != null && actor.visible && actor.color.a > 0.0f &&
             actor.isVisible() && actor.parent != null;
   }

   public static boolean isKeyable(Actor actor) {
      // Zero-width or zero-height actors never receive keys, even when visible.
      return isVisible(actor) && actor.width > 0.0f && actor.height > 0.0f;
   }

   public static boolean keyDown(Actor actor, int keycode, int character) {
      return isKeyable(actor) && actor.keyDown(keycode, character);
   }

   public static boolean keyUp(Actor actor, int keycode) {
      return isKeyable(actor) && actor.keyUp(keycode);
   }

   public static String wrapText(String str, BitmapFont font, float wrapWidth) {
      return wrapText(str, font, wrapWidth, WRAP_CHARS);
   }

   public static String cutText(String str, BitmapFont font, float wrapWidth, int linesCount) {
      return cutText(str, font, wrapWidth, linesCount, false);
   }

   public static String cutText(String str, BitmapFont font, float wrapWidth, int linesCount,
                                boolean ellipsize) {
      String wrapped = wrapText(str, font, wrapWidth, WRAP_CHARS);

      // Fewer than one line is treated as one.
      if (linesCount < 1) linesCount = 1;

      int len = wrapped.length(), lineCount = 0;
      String result = wrapped;
      // Example: the wrapped text "a\nb\nc" with linesCount 2 reaches its second '\n' at index 3
      // and keeps "a\nb"; later newlines push lineCount past linesCount, so the result is not
      // changed again.
      for (int i = 0; i < len; ++i) {
         if (wrapped.charAt(i) == '\n') {
            if (++lineCount == linesCount) {
               result = wrapped.substring(0, i);
            }
         }
      }
      // The ellipsis is added only when lines were actually dropped.
      if (result.length() < wrapped.length() && ellipsize) return ellipsizeText(result, font, wrapWidth);
      return result;
   }

   public static String ellipsizeText(String str, BitmapFont font, float wrapWidth) {
      // Only the last line is measured, from just after its newline, since earlier lines already
      // fit.
      final int lastNlIndex = str.lastIndexOf('\n');
      final int start = lastNlIndex + 1;
      // Drops one character at a time until the last line plus "..." is narrower than wrapWidth;
      // if even an empty last line plus "..." does not fit, the string comes back without an
      // ellipsis.
      for (int len = str.length(); len > start; --len) {
         String ellpsizedStr = str.substring(0, len) + ELLIPSIS;
         BitmapFont.TextBounds bounds = font.getBounds(ellpsizedStr, start, ellpsizedStr.length());
         if (bounds.width < wrapWidth) {
            return ellpsizedStr;
         }
      }
      return str;
   }

   public static String wrapText(String str, BitmapFont font, float wrapWidth, char[] wrapChars) {
      final int strLen = str != null? str.length() : 0;
      // A null or empty string, a null font or a non-positive width yields an empty string.
      if (0 == strLen || null == font || wrapWidth <= 0.0f) return "";

      if (wrapChars == null || 0 == wrapChars.length) wrapChars = WRAP_CHARS;

      BitmapFont.BitmapFontData data = font.getData();
      // The width is divided by the font's horizontal scale before it is compared with glyph
      // advances.
      if (data.getScaleX() != 1) wrapWidth /= data.getScaleX();

      StringBuilder words = null;
      // Set after a wrap so that leading spaces of the next line are skipped
      boolean skippingWs = false;
      for (int index = 0; index < strLen; ) {
         char ch = str.charAt(index);
         // A '\n' ends a segment in the inner loop and is skipped here; the next segment still
         // starts on a new line, so existing breaks are kept.
         if (ch == '\n') {
            ++index;
            continue;
         }
         if (skippingWs && ch == ' ') {
            ++index;
            continue;
         }

         // Characters the font has no glyph for are logged and skipped.
         BitmapFont.Glyph glyph = data.getGlyph(ch);
         if (null == glyph) {
            Log.e(Log.UTIL, "No glyph for char:", ch);
            ++index;
            continue;
         }

         float nextAdvance = glyph.getXadvance();
         int wrapIndex = index + 1;
         skippingWs = false;
         for (; wrapIndex < strLen; ++wrapIndex) {
            final char nextChar = str.charAt(wrapIndex);
            if (nextChar == '\n') break;
            final BitmapFont.Glyph nextGlyph = data.getGlyph(nextChar);
            // A character without a glyph adds no width but stays inside the appended substring.
            if (null == nextGlyph) {
               Log.e(Log.UTIL, "No glyph for char:", nextChar);
               continue;
            }
            nextAdvance += glyph.getKerning(nextChar) + nextGlyph.getXadvance();
            // Example: width 50, each glyph 10 wide, text "aaaa bbbb": adding index 5 reaches 60,
            // the backward scan finds the space at 4, so the line is "aaaa " and the next line's
            // leading spaces are skipped. With no wrap char, the break falls in the middle of the
            // word.
            if (nextAdvance > wrapWidth) {
               // Prefer breaking right after the last wrap char of the line
               for (int i = wrapIndex - 1; index < i; --i) {
                  // The scan stops before index, so a wrap char at the very start of the segment
                  // is never chosen.
                  if (isWrapChar(str.charAt(i), wrapChars)) {
                     wrapIndex = i + 1;
                     break;
                  }
               }
               skippingWs = true;
               break;
            }
            glyph = nextGlyph;
         }
         // At least one character is taken each pass, so the outer loop always advances even when
         // a single glyph is wider than wrapWidth.
         if (wrapIndex != index + 1) {
            words = addNewLine(words);
            words.append(str.substring(index, wrapIndex));
         } else {
            words = addNewLine(words);
            words.append(str.charAt(index));
         }
         index = wrapIndex;
      }
      return null != words? words.toString() : "";
   }
   
   private static StringBuilder addNewLine(StringBuilder sb) {
      // The first call creates the builder without a separator, and later calls put '\n' between
      // lines.
      if(null != sb) {
         if (sb.length() > 0) sb.append('\n');
         return sb;
      }
      return new StringBuilder();
   }

   private static boolean isWrapChar(char ch, char[] wrapChars) {
      for (char wch : wrapChars) {
         if (ch == wch) return true;
      }
      return false;
   }
}
