/*
 * Checks URL building from string resources, and that the app's manifest, resources and font asset
 * load under Robolectric. The first test builds a login URL and a video URL and compares their
 * encoded parameters. The second checks the package name, version, arrays, a formatted string, a
 * decodable drawable and the font file's first two lines.
 */
package tv.privara.frontstagesdk.util;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import tv.privara.frontstagesdk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void requestUrlsAreBuiltOnTheResourceServerUrls() throws Exception {
        // As ConfigManager.init and SubscriberRequest.buildUrl join them: server, '/', api query,
        // the command name, then its parameters with '&'.
        String api = res.getString(R.string.mw_server_url) + '/' + res.getString(R.string.mw_server_api_query);
        // add appends the command after the query's "cmd=", and addParam escapes each value: "p
        // w&" becomes "p+w%26", with the space as '+' and '&' as %26, so the value cannot split
        // into another parameter.
        String login = new UrlBuilder(api).add("login")
                .addParam("password", "p w&").addParam("userName", "user").getUrl();
        assertEquals("http://127.0.0.1:8080/api?cmd=login&password=p+w%26&userName=user", login);

        // A URL that ends in '?' takes its first parameter without '&'.
        String video = new UrlBuilder(res.getString(R.string.mgg_video_url)).addParam("video_id", "7").getUrl();
        assertTrue(video, video.endsWith("/megogo/video?video_id=7"));
    }

    @Test
    public void theAppsManifestResourcesAndAssetsAreLoaded() throws Exception {
        assertEquals("tj.ttl", app.getPackageName());
        assertEquals("5.8.6", app.getPackageManager().getPackageInfo("tj.ttl", 0).versionName);
        // The first entry of the auth error array must equal the bad-credentials integer, so the
        // array keeps that code first.
        assertEquals(res.getInteger(R.integer.auth_err_creds_bad), res.getIntArray(R.array.auth_errors)[0]);
        assertEquals(12, res.getStringArray(R.array.month).length);
        // svod_season takes a format argument, and the number 3 must appear in the result.
        assertTrue(res.getString(R.string.svod_season, 3).contains("3"));
        assertNotNull(BitmapFactory.decodeResource(res, tj.ttl.R.drawable.splash_logo));

        // The asset is opened by the name held in a string resource and read as UTF-8; its first
        // two lines must be the "info" and "common" header lines of a text bitmap-font file.
        try (BufferedReader font = new BufferedReader(new InputStreamReader(
                app.getAssets().open(res.getString(R.string.book_font_asset)), "UTF-8"))) {
            assertTrue(font.readLine().startsWith("info "));
            assertTrue(font.readLine().startsWith("common lineHeight="));
        }
    }
}
