/*
 * Drives the app's main activity under Robolectric with the stub server's sample data of app 520.
 * It checks theme colours, drawer items, the opening section and the message dialog, then what
 * each kind of section does when picked: links, navigation, custom codes, About, tester refresh
 * and the back-key sequence. Variants of the sample data come from sample(), which edits its JSON
 * text. Screens are opened through the base class's launchMain and select, which idle the main
 * looper after each step.
 */
package cz.syrerio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Iconable;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.AboutActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.GalleryFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.testing.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {
    /**
     * Serializes the sample with the app's own Gson, swaps the text and parses it back, so from
     * must match the JSON that Gson writes character for character; if it doesn't occur, the data
     * comes back unchanged and the test runs on the plain sample.
     */
    static AppData sample(String from, String to) throws Exception {
        Gson gson = SyrerioApp.getGson();
        return gson.fromJson(gson.toJson(sampleAppData()).replace(from, to), AppData.class);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void mainScreenShowsThemeDrawerFirstSectionAndMessage() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("message", "Hello");
        MainActivity a = launchMain(sampleAppData(), extras);
        assertEquals(Color.parseColor("#1E3A5F"), ((ColorDrawable) a.getToolbar().getBackground()).getColor());
        assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) a.getContent().getBackground()).getColor());
        assertEquals("Endemit", text(a.findViewById(R.id.toolbar_title)));
        // Names are joined with no separator and each item without a name adds a bar, so every bar
        // in the expected string stands for one such item after a named one.
        StringBuilder items = new StringBuilder();
        for (IDrawerItem item : drawer(a).getDrawerItems()) {
            items.append(item instanceof Nameable ? ((Nameable) item).getName().getText() : "|");
            // Every item that can have an icon must actually carry one.
            assertTrue(!(item instanceof Iconable) || ((Iconable) item).getIcon().getIcon() != null);
        }
        assertEquals("Home|News|Feed|Order a T-shirt|Gallery|Tickets|Website|Directions|Quiz|About|", items.toString());
        // With no section extra, the first section, identifier 11, opens as a PageFragment tagged
        // with its identifier.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("11") instanceof PageFragment);
        // The "message" extra appears in a dialog once the activity is set up.
        assertEquals("Hello", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        a = launchMain(sample("\"onlyLogo\":false", "\"onlyLogo\":true"), null);
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_title).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_logo).getVisibility());

        // An empty app name makes the activity finish at once and hand LoadingActivity the
        // NON_EXISTING_APP result.
        a = launchMain(sample("\"name\":\"Endemit\"", "\"name\":\"\""), null);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.NON_EXISTING_APP, shadowOf(a).getResultIntent().getStringExtra(LoadingActivity.EXTRA_RESULT));
    }

    @Test
    public void parseColorFallsBackOnBadInput() {
        // Surrounding spaces are trimmed before parsing. Null, empty, too short and non-hex input
        // all yield FALLBACK_COLOR rather than an exception.
        assertEquals(Color.RED, ColorUtils.parseColor(" #FF0000 "));
        for (String bad : new String[] {null, "", "#12", "red-ish"}) {
            assertEquals(ColorUtils.FALLBACK_COLOR, ColorUtils.parseColor(bad));
        }
    }

    @Test
    public void linkSectionOpensInsideOutsideOrToasts() throws Exception {
        // Section 16 loads its link inside the link WebView, and section 17 hands its link to
        // another app through an intent's data. A section 16 whose link is blanked out shows the
        // open_url_error toast instead.
        MainActivity a = select(launchMain(sampleAppData(), null), 16);
        assertEquals("https://example.com/internal", shadowOf((WebView) a.findViewById(R.id.link_webview)).getLastLoadedUrl());
        assertEquals("https://example.com/external", shadowOf(select(a, 17)).getNextStartedActivity().getDataString());
        select(launchMain(sample("https://example.com/internal", ""), null), 16);
        assertEquals(a.getString(R.string.open_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsSectionStartsNavigation() throws Exception {
        Intent nav = shadowOf(select(launchMain(sampleAppData(), null), 18)).getNextStartedActivity();
        // The coordinates follow "google.navigation:q=" as they stand, with the space after the
        // comma kept.
        assertEquals("google.navigation:q=50.0875, 14.4213", nav.getDataString());
    }

    /**
     * Records the code passed to onCustomSection, so the test can see what a custom section
     * delivers. It is launched with a hand-built intent because launchMain always builds
     * MainActivity itself.
     */
    public static class CustomMain extends MainActivity {
        String mCode;

        @Override
        protected void onCustomSection(String code) {
            mCode = code;
        }
    }

    @Test
    public void customSectionReachesOnCustomSection() throws Exception {
        Intent intent = new Intent(mContext, CustomMain.class).putExtra(LoadingActivity.EXTRA_APP_CODE, 520)
                .putExtra(MainActivity.EXTRA_APP_DATA, sampleAppData());
        assertEquals("quiz", select(Robolectric.buildActivity(CustomMain.class, intent).setup().get(), 19).mCode);
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        // Item 1 starts About with an intent that carries what it needs to show the app name and
        // version.
        Intent intent = shadowOf(select(launchMain(sampleAppData(), null), 1)).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Endemit", text(about.findViewById(R.id.about_app_name)));
        assertEquals("Version 2.1.1", text(about.findViewById(R.id.about_version)));
    }

    @Test
    public void testerRefreshReopensLoadingWithSection() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean(LoadingActivity.EXTRA_IS_TESTER, true);
        // The tester flag makes the refresh item visible. Refreshing restarts LoadingActivity with
        // the current section and the flag and finishes this screen. A later launch carrying that
        // section identifier opens section 15 instead of the first section.
        MainActivity a = select(launchMain(sampleAppData(), extras), 15);
        MenuItem refresh = a.getToolbar().getMenu().findItem(R.id.menu_refresh);
        assertTrue(refresh.isVisible() && a.onOptionsItemSelected(refresh));
        Intent loading = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(15, loading.getLongExtra(LoadingActivity.EXTRA_SECTION_IDENTIFIER, -1));
        assertTrue(loading.getBooleanExtra(LoadingActivity.EXTRA_IS_TESTER, false) && a.isFinishing());
        extras.putLong(LoadingActivity.EXTRA_SECTION_IDENTIFIER, 15);
        a = launchMain(sampleAppData(), extras);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("15") instanceof GalleryFragment);
    }

    @Test
    public void backClosesDrawerThenToastsThenExits() throws Exception {
        MainActivity a = launchMain(sampleAppData(), null);
        // An open drawer takes the first back press for itself, without any toast.
        drawer(a).getDrawerLayout().openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        drawer(a).getDrawerLayout().closeDrawer(GravityCompat.START, false);
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        // Moving the fake clock 2100 ms past the toast ends the double-press window. The next
        // press therefore only warns again, and the one after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
