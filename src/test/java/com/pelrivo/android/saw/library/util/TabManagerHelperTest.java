/*
 * Tests how the side menu is built from "tabconfig" rows in the data table. k1 is the tag, k2 the
 * view type, sort the order, k3 an optional URL, and data a JSON string with the title and icon
 * URLs. Rows are inserted before each activity is built, and in these tests three built-in items
 * come first, followed by the inserted rows. Further tests cover a subclass that reports another
 * package name, and icon downloads from a local server, whether they succeed or fail.
 */
package com.pelrivo.android.saw.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.alarm.view.AlarmFragment;
import com.pelrivo.android.saw.library.events.view.EventsFragment;
import com.pelrivo.android.saw.library.fragment.ReporterFragment;
import com.pelrivo.android.saw.library.fragment.SettingsFragment;
import com.pelrivo.android.saw.library.fragment.WebviewWithControlsFragment;
import com.pelrivo.android.saw.library.news.view.NewsFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistChannelSelectionFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistFavouriteFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistFragment;
import com.pelrivo.android.saw.library.podcast.view.PodcastOverviewFragment;
import com.pelrivo.android.saw.library.radio.view.RadioFragment;
import com.pelrivo.android.saw.library.social.view.SocialFragment;
import com.pelrivo.android.saw.library.traffic.view.TrafficFragment;
import com.pelrivo.android.saw.library.weather.view.WeatherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TabManagerHelperTest {

    /**
     * Runs as the Rockland app, another of the maker's channels.
     */
    public static class RocklandActivity extends MainActivity {
        /**
         * Both the activity and its application context report the other package name, so code
         * that asks either of them sees the other app.
         */
        @Override
        public String getPackageName() {
            return "com.pelrivo.android.rockland";
        }

        @Override
        public Context getApplicationContext() {
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public String getPackageName() {
                    return "com.pelrivo.android.rockland";
                }
            };
        }
    }

    /**
     * The row id is "row_" plus the tag, and sort is stored as text, like every other value in the
     * row map.
     */
    private static void addRow(String tag, String viewType, int sort, String k3, String data) {
        Map<String, String> values = new HashMap<>();
        values.put("typ", "tabconfig");
        values.put("k1", tag);
        values.put("k2", viewType);
        values.put("sort", String.valueOf(sort));
        values.put("k3", k3);
        values.put("data", data);
        Application.getDataManager().insertData("data", new BaseDataObject("row_" + tag, "tabconfig", null, values));
    }

    private static LinearLayout menu(MainActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.menu_container);
    }

    /**
     * Clicks the menu item at the index and returns the fragment now in the container. For an item
     * that opens nothing, that is still the fragment an earlier click left there.
     */
    private static Object open(MainActivity activity, int index) {
        menu(activity).getChildAt(index).performClick();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void eachViewTypeOpensItsFragmentAndTheHeaderShowsTheTitle() {
        String[] types = {"playlist", "favorites", "datalist", "events", "weather", "reporter", "podcast",
                "social", "settings", "streaker", "traffic", "unknown"};
        // Classes match the view types by index: "datalist" opens NewsFragment and "streaker"
        // opens TrafficFragment. The expected class for "unknown" is TrafficFragment only because
        // that item opens nothing and leaves the traffic screen from the click before.
        Class<?>[] fragments = {PlaylistChannelSelectionFragment.class, PlaylistFavouriteFragment.class, NewsFragment.class,
                EventsFragment.class, WeatherFragment.class, ReporterFragment.class, PodcastOverviewFragment.class,
                SocialFragment.class, SettingsFragment.class, TrafficFragment.class, TrafficFragment.class, TrafficFragment.class};
        for (int i = 0; i < types.length; i++) {
            // Sort values 10 to 21 keep the menu in the array's order, with titles "Title 0" to
            // "Title 11".
            addRow("t" + i, types[i], 10 + i, null, "{\"title\": \"Title " + i + "\"}");
        }
        // Sort 40 places the external row after all twelve typed rows.
        addRow("extern", "webview", 40, "https://extern.test/", "{\"title\": \"Extern\", \"openExtern\": \"1\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three built-in items, twelve typed rows and the external row give 16 menu children.
        assertEquals(3 + types.length + 1, menu(activity).getChildCount());

        // the shipped rows: player, alarm, and a webview showing its row's URL
        assertTrue(open(activity, 0) instanceof RadioFragment);
        assertEquals("SAW", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertTrue(open(activity, 1) instanceof AlarmFragment);
        assertEquals("Wecker", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        WebviewWithControlsFragment web = (WebviewWithControlsFragment) open(activity, 2);
        // The webview fragment's root view is the WebView itself, and it has loaded the URL of the
        // built-in row.
        assertEquals("https://www.saw.example/", ((ShadowWebView) shadowOf((android.webkit.WebView) web.getView())).getLastLoadedUrl());

        // an unknown view type (the last) leaves a plain item that opens nothing
        for (int i = 0; i < types.length; i++) {
            // The view type is the failure message, so a wrong class names the row that caused it.
            assertSame(types[i], fragments[i], open(activity, 3 + i).getClass());
        }
        // Tag "t10" is the "traffic" row, so its title is "Title 10".
        assertEquals("Title 10", activity.getTabManagerHelper().getTabTitle("t10"));

        // Index 3 + 12 = 15 is the external row. Because openExtern is "1", the click starts a
        // VIEW intent for the k3 URL instead of opening a fragment.
        menu(activity).getChildAt(3 + types.length).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://extern.test/", browser.getDataString());
    }

    @Test
    public void rocklandShowsThePopupPlayerAndOpensThePlaylistDirectly() {
        addRow("list", "playlist", 10, null, "{\"title\": \"Playlist\"}");
        MainActivity activity = Robolectric.buildActivity(RocklandActivity.class).setup().get();
        View popup = activity.findViewById(R.id.popup_player);
        View back = activity.findViewById(R.id.header_back);

        // the player item is no tab: the first tab is the alarm, and its back button shows
        assertEquals(View.VISIBLE, back.getVisibility());
        // Under the other package the first item opens the popup player and is marked selected,
        // while the alarm screen stays the first tab.
        menu(activity).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(menu(activity).getChildAt(0).isSelected());
        // unselectCustomMenuItems clears that selection again.
        activity.getTabManagerHelper().unselectCustomMenuItems();
        assertFalse(menu(activity).getChildAt(0).isSelected());

        // Index 3 is the inserted playlist row. Here it opens PlaylistFragment directly, while
        // under the main package a "playlist" row opens the channel selection, and the back button
        // is then hidden.
        assertTrue(open(activity, 3) instanceof PlaylistFragment);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void missingTabIconsAreDownloadedAndTheMenuRebuilt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG that the local server returns for every path.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (LocalServer server = new LocalServer(200, "image/png", png.toByteArray(), 0)) {
            String off = server.url("/news_off.png");
            String on = server.url("/news_on.png");
            addRow("news", "datalist", 10, null, "{\"title\": \"News\", \"tabpic\": \"" + off + "\", \"tabpica\": \"" + on + "\"}");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The first drawn item is kept so the test can wait until the menu is rebuilt, which
            // shows up as a different view object at index 3.
            View firstItem = menu(activity).getChildAt(3);

            LocalServer.waitFor(() -> menu(activity).getChildAt(3) != firstItem);
            // One request for each icon URL, the off one and the on one.
            assertEquals(2, server.paths.size());
            assertTrue(ImageLoader.getFile(activity, off).exists());
            assertTrue(ImageLoader.getFile(activity, on).exists());
            assertEquals(4, menu(activity).getChildCount());
            // After the rebuild the item icon is a state list whose current drawable is a bitmap
            // from the downloaded file.
            StateListDrawable icon = (StateListDrawable) ((ImageView) menu(activity).getChildAt(3).findViewById(R.id.iv_iconDrawerItem)).getDrawable();
            assertTrue(icon.getCurrent() instanceof BitmapDrawable);
        }
    }

    @Test
    public void aFailedDownloadStillRebuildsTheMenu() throws Exception {
        // Every request gets a 404 with an empty body, so both icon downloads fail.
        try (LocalServer server = new LocalServer(404, "image/png", new byte[0], 0)) {
            addRow("news", "datalist", 10, null, "{\"title\": \"News\", \"tabpic\": \"" + server.url("/a.png") + "\", \"tabpica\": \"" + server.url("/b.png") + "\"}");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View firstItem = menu(activity).getChildAt(3);
            LocalServer.waitFor(() -> menu(activity).getChildAt(3) != firstItem);
            // The menu is rebuilt even after the failures, still with four items.
            assertEquals(4, menu(activity).getChildCount());
            // the rebuild does not ask for the failed icons again
            Thread.sleep(500);
            // The half second wait after the rebuild gives any repeated request time to arrive,
            // and the count stays at two.
            assertEquals(2, server.paths.size());
        }
    }
}
