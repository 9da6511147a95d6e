/*
 * Checks several helpers, each test with its own inputs: SharedPreferencesManager storing, reading
 * and deleting credentials and the app code; ArticlesTextParser's HTML output; md5 and the app's
 * Gson handling of Date and JsonString; and ReleaseTree's filtering by log level.
 */
package cz.syrerio.app.utils;

import static org.junit.Assert.*;

import android.util.Log;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.parser.ArticlesTextParser;
import cz.syrerio.app.service.model.LoginCredentials;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.utils.gson.JsonString;
import cz.syrerio.app.utils.timber.ReleaseTree;
import cz.syrerio.testing.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

public class HelpersTest extends AppTestBase {
    /**
     * Target type for the Gson test: one Date field and one raw JsonString field.
     */
    static class Dated {
        Date created;
        JsonString extra;
    }

    @Test
    public void credentialsAndAppCodeStoredReadAndDeleted() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mContext);
        prefs.setLoginCredentials(new LoginCredentials("tester@example.com", "secret"));
        prefs.setAppCode(520);
        LoginCredentials read = prefs.getLoginCredentials();
        assertEquals("tester@example.com", read.getEmail());
        assertEquals("secret", read.getPassword());
        // The stored password must be neither empty nor contain the plain text. The test does not
        // pin its encoding.
        String stored = mContext.getSharedPreferences("syrerio_prefs", 0).getString("syrerio_tester_password", null);
        assertFalse(stored.isEmpty() || stored.contains("secret"));
        assertEquals(520, prefs.getAppCode());
        prefs.deleteLoginCredentials();
        prefs.deleteAppCode();
        // After deletion, getLoginCredentials still returns an object, with both fields null, and
        // the app code reads as -1.
        assertNull(prefs.getLoginCredentials().getEmail());
        assertNull(prefs.getLoginCredentials().getPassword());
        assertEquals(-1, prefs.getAppCode());
    }

    @Test
    public void articlesTextParserKeepsOnlyTexts() {
        // Two texts, an image and a video. The last text is parsed from "{}", so its content is
        // null.
        ArrayList<SectionContent> contents = new ArrayList<>(Arrays.asList(content(Text.class, "<p>Hello</p>"),
                content(Image.class, "photo.png"), content(Video.class, "clip.mp4"), content(Text.class, null)));
        // The fourth and fifth colours end up as the body's background and text colour, as the
        // next assert shows.
        String html = new ArticlesTextParser(new Theme("A", "#000000", "#FFFFFF", "#FAFAFA", "#222222", null, false, null),
                contents).parse();
        assertTrue(html.contains("<body style='background-color: #FAFAFA; color: #222222;'><p>Hello</p></body>"));
        // The absence of "null" shows that the text with null content is skipped rather than
        // written out.
        assertFalse(html.contains("photo.png") || html.contains("clip.mp4") || html.contains("null"));
    }

    @Test
    public void md5AndGson() {
        // Expects the lowercase hex form of the digest.
        assertEquals("5d41402abc4b2a76b9719d911017c592", SecurityUtils.md5("hello"));
        Dated dated = SyrerioApp.getGson().fromJson(
                "{\"created\": \"2021-03-04T05:06:07+0000\", \"extra\": {\"a\": [1, 2]}}", Dated.class);
        // The explicit +0000 offset makes the parsed instant independent of the test machine's
        // time zone.
        assertEquals(new Date(1614834367000L), dated.created);
        // The object is kept as raw JSON and written back compactly, without the input's spaces.
        assertEquals("{\"a\":[1,2]}", dated.extra.toString());
    }

    @Test
    public void releaseTreePassesOnlyWarningsAndErrors() {
        Timber.Tree tree = new ReleaseTree();
        RuntimeException boom = new RuntimeException("boom");
        tree.d("debug");
        tree.i("info");
        tree.w("warn %d", 1);
        tree.e(boom, "failed");
        // ReleaseTree's output is read from the "Crashlytics" tag. Debug and info are dropped,
        // which leaves 2 entries.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // Format arguments are applied, so "warn %d" with 1 gives "warn 1".
        assertTrue(logs.get(0).msg.endsWith("warn 1"));
        assertEquals(Log.ERROR, logs.get(1).type);
        assertSame(boom, logs.get(1).throwable);
        // The error entry carries the throwable but not the "failed" message.
        assertFalse(logs.get(1).msg.contains("failed"));
    }

    private static SectionContent content(Class<? extends SectionContent> type, String content) {
        // A null content becomes "{}", so the field stays unset. Otherwise the value is placed as
        // a JSON string.
        return SyrerioApp.getGson().fromJson(content == null ? "{}" : "{\"content\": \"" + content + "\"}", type);
    }
}
