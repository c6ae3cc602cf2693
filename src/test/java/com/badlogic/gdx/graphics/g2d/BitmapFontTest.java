package com.badlogic.gdx.graphics.g2d;

import android.app.Application;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.BitmapFonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

// tj.ttl.TtlApplication is still on the pom's exclude list, so a plain Application hosts the app's
// manifest, resources and assets here.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapFontTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void boundsOfTheBookFontAreTheSumOfTheFntAdvances() throws Exception {
		Gdx.files = path -> new FileHandle(app.getAssets(), path);
		BitmapFonts.getInstance().load(app.getResources());

		Map<Character, Integer> advances = new HashMap<>();
		Pattern charLine = Pattern.compile("^char id=(\\d+) .* xadvance=(-?\\d+) ");
		try (BufferedReader fnt = new BufferedReader(new InputStreamReader(app.getAssets().open(app.getString(R.string.book_font_asset)), "UTF-8"))) {
			for (String line; (line = fnt.readLine()) != null; ) {
				Matcher m = charLine.matcher(line);
				if (m.find())
					advances.put((char) Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			}
		}
		String text = "Привет, World 42!";
		float sum = 0;
		for (char ch : text.toCharArray())
			sum += advances.get(ch);

		assertEquals(sum, BitmapFonts.getInstance().getBook().getBounds(text, 0, text.length()).width, 0f);
	}

	@Test
	public void textDrawnInAFrameIsInTheLastFrameRecord() throws Exception {
		ActivityController<DrawingActivity> controller = Robolectric.buildActivity(DrawingActivity.class).setup();
		BitmapFont.DrawnText drawn = null;
		for (long end = System.currentTimeMillis() + 5000; drawn == null && System.currentTimeMillis() < end; Thread.sleep(20))
			for (BitmapFont.DrawnText t : BitmapFont.getTextsDrawnLastFrame())
				if (t.text.equals("Hello"))
					drawn = t;
		controller.pause().stop().destroy();

		assertNotNull(drawn);
		assertEquals(10f, drawn.x, 0f);
		assertEquals(50f, drawn.y, 0f);
		assertSame(BitmapFonts.getInstance().getBook(), drawn.font);
	}

	/** Loads the fonts in create (through the backend's Gdx.files) and draws one text a frame. */
	public static class DrawingActivity extends AndroidApplication {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(initializeForView(new ApplicationListener() {
				private SpriteBatch batch;

				public void create() {
					BitmapFonts.getInstance().load(getResources());
					batch = new SpriteBatch();
				}

				public void render() {
					batch.begin();
					BitmapFonts.getInstance().getBook().drawMultiLine(batch, "Hello", 10, 50);
					batch.end();
				}

				public void resize(int width, int height) {}
				public void pause() {}
				public void resume() {}
				public void dispose() {}
			}, new AndroidApplicationConfiguration()));
		}
	}
}
