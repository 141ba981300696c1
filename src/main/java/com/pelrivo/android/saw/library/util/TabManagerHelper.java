/*
 * Builds the drawer menu and the matching TabManager tabs from the tabconfig records held by the
 * application's data manager, and keeps the header title and back button in step with tab changes.
 * setupTabs inflates one drawer item per record, picks a fragment class from the record's view
 * type and registers a Tab, while getTabIcon queues icons not yet on disk. After the loop those
 * icons are downloaded on background threads. A synchronized counter reaches zero once every
 * download has succeeded or failed, and then refreshTabManagerSetup rebuilds the menu on the UI
 * thread. While downloads run, setupTabs returns at once, so the menu is built again only when
 * they finish.
 */
package com.pelrivo.android.saw.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.alarm.view.AlarmFragment;
import com.pelrivo.android.saw.library.data.TabConfigDataObject;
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

import lib.navigation.tabs.core.manager.OnFragmentChangeListener;
import lib.navigation.tabs.core.manager.Tab;
import lib.navigation.tabs.core.manager.TabManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabManagerHelper
{
    /**
     * View-type values compared with equals in setupTabs, so the match is case-sensitive; streaker
     * and traffic both lead to TrafficFragment.
     */
    public static final String FRAGMENT_TYPE_WEBVIEW = "webview";
    public static final String FRAGMENT_TYPE_WEATHER = "weather";
    public static final String FRAGMENT_TYPE_SOCIAL = "social";
    public static final String FRAGMENT_TYPE_STREAKER = "streaker";
    public static final String FRAGMENT_TYPE_TRAFFIC = "traffic";
    public static final String FRAGMENT_TYPE_PODCAST = "podcast";
    public static final String FRAGMENT_TYPE_PLAYER = "player";
    public static final String FRAGMENT_TYPE_REPORTER = "reporter";
    public static final String FRAGMENT_TYPE_EVENT = "events";
    public static final String FRAGMENT_TYPE_PLAYLIST = "playlist";
    public static final String FRAGMENT_TYPE_FAVORITES = "favorites";
    public static final String FRAGMENT_TYPE_SETTINGS = "settings";
    public static final String FRAGMENT_TYPE_IMPRINT = "imprint";
    public static final String FRAGMENT_TYPE_NEWS = "news";
    public static final String FRAGMENT_TYPE_MUSICNEWS = "musicnews";

    public static final String FRAGMENT_KEY_WEBSITE = "homepage";
    /**
     * Receives every Tab built in setupTabs, and is asked for the current tag and root state on
     * each fragment change.
     */
    public TabManager tabManager;

    /**
     * Icon names found missing on disk during one setup pass; loadTabIcons empties it once their
     * downloads have started.
     */
    private List<String> tabIconsToLoad = new ArrayList<>();
    /**
     * Synchronized because image loader callbacks add to it from download threads; names held here
     * are removed from later download lists, so those icons stay on the fallback drawable.
     */
    private List<String> failedTabIcons = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Rockland player items that get a click listener instead of a Tab; kept so
     * unselectCustomMenuItems can clear their selected state.
     */
    private List<View> customMenuItems = new ArrayList<>();
    /**
     * Cast to Activity and to MainActivity in several places, so it must be the MainActivity that
     * hosts the drawer.
     */
    private Context context;
    /**
     * Downloads still pending; set to the list size in loadTabIcons and decremented once per
     * callback in checkNumberOfTabIcons.
     */
    private int numberOfTabIconsToLoad = 0;
    /**
     * True from loadTabIcons until the counter reaches zero; setupTabs builds nothing while it
     * holds.
     */
    private boolean currentlyLoadsTabIcons = false;
    private static final String TAG = TabManagerHelper.class.getSimpleName();
    private LinearLayout menuContainer;

    /**
     * Set by the first setup pass that reads at least one tab config record.
     */
    private boolean isInitialized = false;
    private OnInitializedListener listener = null;

    private static final String FRAGMENT_TYPE_DATALIST = "datalist";
    private static final String FRAGMENT_TYPE_ALARM = "alarm";

    public TabManagerHelper(Context context, TabManager tabManager, LinearLayout menuContainer)
    {
        this.context = context;
        this.tabManager = tabManager;
        this.menuContainer = menuContainer;

        // Registered here so the header and back button follow every fragment switch from the
        // first tab on.
        tabManager.addFragmentChangeListener(onFragmentChangeListener);
    }

    /**
     * Called from image loader callbacks on download threads, hence synchronized so the decrement
     * and the zero check are not interleaved. For example, with three downloads the third
     * callback, success or error, takes the count from 1 to 0, clears the loading flag and posts
     * the rebuild to the UI thread, which is needed because the rebuild touches views.
     */
    private synchronized void checkNumberOfTabIcons()
    {
        numberOfTabIconsToLoad--;
        if (numberOfTabIconsToLoad == 0)
        {
            currentlyLoadsTabIcons = false;
            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshTabManagerSetup();
                }
            });
        }
    }

    /**
     * Creates a new StateListDrawable with the given drawables.
     *
     * @param drawableSelected The drawable for the selected state
     * @param drawableDefault  The drawable for the default state
     */
    private static StateListDrawable createSelectorDrawable(Drawable drawableSelected, Drawable drawableDefault)
    {
        StateListDrawable sld = new StateListDrawable();

        sld.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
        // The empty state set matches any state and StateListDrawable uses the first matching
        // entry, so this must come after the selected entry; in the other order the default
        // drawable would show even when selected.
        sld.addState(new int[]{},                              drawableDefault);

        return sld;
    }

    /**
     * Gets the tab icon for the DrawerLayout menu.
     *
     * @param tabConfig The tab config to get the icon for
     * @return The drawable for the tab; its states hold no drawables if the icon
     * resource id could not be determined.
     */
    private StateListDrawable getTabIcon(TabConfigDataObject tabConfig)
    {
        Drawable drawableSelected = null;
        Drawable drawableDefault = null;

        int     resourceIdDefault = 0;
        int     resourceIdSelected = 0;

        String  tag = tabConfig.getTag();
        boolean hasTabIcon = tabConfig.hasTabIcon();
        Resources res  = context.getResources();

        if (hasTabIcon)
        {
            File imageFileDefault = ImageLoader.getFile(context, tabConfig.getTabIconUnselected());
            File imageFileSelected = ImageLoader.getFile(context, tabConfig.getTabIconSelected());

            // Each state is checked on its own, so one icon may come from disk while the other is
            // queued for download.
            if (imageFileDefault.exists())
            {
                //Download already done earlier
                drawableDefault = Drawable.createFromPath(imageFileDefault.getAbsolutePath());
            }
            else
            {
                // The same name can be queued more than once, for example when both states or
                // several tabs share an icon; each entry starts its own download and counts toward
                // the counter.
                tabIconsToLoad.add(tabConfig.getTabIconUnselected());

                resourceIdDefault = res.getIdentifier("ic_launcher", "drawable", context.getPackageName());
                drawableDefault = ContextCompat.getDrawable(context, resourceIdDefault);
            }

            if (imageFileSelected.exists())
            {
                drawableSelected = Drawable.createFromPath(imageFileSelected.getAbsolutePath());

            }
            else
            {
                tabIconsToLoad.add(tabConfig.getTabIconSelected());

                resourceIdSelected = res.getIdentifier("ic_launcher", "drawable", context.getPackageName());
                drawableSelected = ContextCompat.getDrawable(context, resourceIdSelected);
            }
        }
        else
        {

            // Without remote icons the drawables come from the resource helper by tag.
            resourceIdSelected = Application.getResourceHelper().getTabSelectedIcon(tag);
            resourceIdDefault = Application.getResourceHelper().getTabUnselectedIcon(tag);

            // Both ids must be found; if either is zero, neither drawable is loaded and the item
            // gets a selector whose states are empty.
            if (resourceIdDefault == 0 || resourceIdSelected == 0)
            {
                Log.w(TAG, "can't determine tab icon resource id for " + tag + ": " + resourceIdSelected + "/" + resourceIdDefault);
            }
            else
            {
                drawableDefault = ContextCompat.getDrawable(context, resourceIdDefault);
                drawableSelected = ContextCompat.getDrawable(context, resourceIdSelected);
            }

        }
        // Returns a new drawable on every path, even when both states are null.
        return createSelectorDrawable(drawableSelected, drawableDefault);
    }

    private void loadTabIcons(List<String> tabIconList)
    {
        // The counter and flag are set before any thread starts, so an early callback cannot see a
        // stale count.
        numberOfTabIconsToLoad = tabIconList.size();
        currentlyLoadsTabIcons = true;
        for (String imageName : tabIconList)
        {
            // The counter relies on one callback, success or error, per started load.
            Thread imageLoadingThread = new Thread(new ImageLoader(context, imageName, false, onImageLoadedListener));
            imageLoadingThread.start();
        }
        // the loads are started, so the next setup must not start them again
        tabIconList.clear();
    }

    /**
     * Errors count down as well as successes, so the rebuild still happens when a download fails.
     * A failed icon is remembered, so the rebuild does not download it again.
     */
    private ImageLoader.OnImageLoadedListener onImageLoadedListener = new ImageLoader.OnImageLoadedListener()
    {

        @Override
        public void onImageLoadError(String imageName)
        {
            failedTabIcons.add(imageName);
            checkNumberOfTabIcons();
        }

        @Override
        public void onImageLoaded(String imageName)
        {
            checkNumberOfTabIcons();
        }
    };

    /**
     * Runs on every fragment switch: closes the drawer and, for a non-root tab, looks up its
     * tabconfig record by tag in k1, quoted with sqlEscapeString, to set the header title. Non-SAW
     * channels hide the back button on non-root tabs and show it on the root tab; under SAW the
     * button is left as it is.
     */
    private OnFragmentChangeListener onFragmentChangeListener = new OnFragmentChangeListener()
    {
        @Override
        public void OnFragmentChanged(Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment)
        {
            ((MainActivity)context).closeDrawer();

            if (!tabManager.isRootTab())
            {
                List<TabConfigDataObject> dataList = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='tabconfig' AND k1=" + DatabaseUtils.sqlEscapeString(String.valueOf(tabManager.getCurrentTag())), TabConfigDataObject.class);

                // When no record matches, the previous header title stays in place.
                if (dataList != null && !dataList.isEmpty())
                {
                    ((MainActivity)context).setHeaderTitle(dataList.get(0).getTitle());
                }

                if (!ChannelHelper.isSAW(context.getApplicationContext()))
                {
                    ((MainActivity)context).hideBackButton();
                }
            }
            else
            {
                if (!ChannelHelper.isSAW(context.getApplicationContext()))
                {
                    ((MainActivity)context).showBackButton();
                }
            }
        }
    };

    /**
     * Builds a listener that opens the URL in whatever app handles ACTION_VIEW; setupTabs passes
     * the config's data type as the URL for webview tabs that open externally.
     */
    View.OnClickListener externalWebLinkClickLister(final String url)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }
        };
    }

    public String getK1()
    {
        // Returns the k1 value of the first record the data manager gives for tabconfig and
        // config_reporter_object, or an empty string when the list is null or empty.
        List<TabConfigDataObject> playerList = Application.getDataManager().getData("tabconfig", "config_reporter_object", null, TabConfigDataObject.class);

        String reportersubject = "";

        if (playerList != null && !playerList.isEmpty())
        {
            reportersubject = playerList.get(0).getValue("k1");
        }
        return reportersubject;
    }

    public String getTabTitle(String tag)
    {
        // String.valueOf turns a null tag into the text "null" before escaping, so the query then
        // looks for k1 equal to that text; an empty string is returned when nothing matches.
        List<TabConfigDataObject> dataList = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='tabconfig' AND k1=" + DatabaseUtils.sqlEscapeString(String.valueOf(tag)), TabConfigDataObject.class);
        String title = "";
        if (dataList != null && !dataList.isEmpty())
        {
            title = dataList.get(0).getTitle();
        }
        return title;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * setupTabs only appends views, so old items (and the custom ones among them) are removed
     * first. Once initialized, the listener is no longer passed, so onInitilized fires for the
     * first successful setup only.
     */
    public void refreshTabManagerSetup()
    {
        if (menuContainer.getChildCount() > 0)
        {
            menuContainer.removeAllViews();
        }
        customMenuItems.clear();
        // For example, a listener passed to a first setupTabs that read no records is still held
        // here, so the rebuild after the downloads can fire it.
        setupTabs(isInitialized ? null : listener);
    }

    public void setupTabs(OnInitializedListener listener)
    {
        // Stored even when the call returns early, so the refresh after the downloads can still
        // deliver it.
        this.listener = listener;

        // The rebuild posted when the counter reaches zero performs the setup instead.
        if (currentlyLoadsTabIcons)
        {
            return;
        }

        List<TabConfigDataObject> receivedDataList;

        // Records become drawer items in the order the data manager returns them.
        receivedDataList = Application.getDataManager().getData("tabconfig", "tabconfig", null, TabConfigDataObject.class);

        LayoutInflater inflater = LayoutInflater.from(context);

        Log.i(TAG, "setupTab: " + receivedDataList.size());
        View drawerItemView;
        boolean isRockland = ChannelHelper.isRockland(context);
        for (TabConfigDataObject tabConfig : receivedDataList)
        {
            // Inflated without a parent, so the item takes menuContainer's default layout params
            // when it is added.
            drawerItemView = inflater.inflate(R.layout.listitem_drawer, null, false);
            ImageView drawerItemIcon = (ImageView) drawerItemView.findViewById(R.id.iv_iconDrawerItem);
            TextView drawerItemText = (TextView) drawerItemView.findViewById(R.id.tv_textDrawerItem);

            drawerItemText.setText(tabConfig.getTitle());
            StateListDrawable tabIcon = getTabIcon(tabConfig);
            if (tabIcon != null)
            {
                drawerItemIcon.setImageDrawable(tabIcon);
            }
            // The item is added before its view type is checked, so a record with an unknown type
            // still shows in the menu but gets no Tab.
            menuContainer.addView(drawerItemView);

            // The view type determines the type of fragment we're gonna create.
            String tag = tabConfig.getTag();
            String viewType = tabConfig.getViewType();
            Class<? extends Fragment> fragmentClass = null;
            // Only webview tabs keep their config to pass it on as arguments
            Log.i(TAG, "setupTab: " + tag);
            if (FRAGMENT_TYPE_PLAYLIST.equals(viewType))
            {

                fragmentClass = PlaylistChannelSelectionFragment.class;

                // Under Rockland the playlist tab uses PlaylistFragment instead of the channel
                // selection fragment.
                if (isRockland)
                {
                    fragmentClass = PlaylistFragment.class;
                }
                tabConfig = null;

            }
            else if (FRAGMENT_TYPE_FAVORITES.equals(viewType))
            {
                fragmentClass = PlaylistFavouriteFragment.class;

                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_DATALIST.equals(viewType))
            {
                fragmentClass = NewsFragment.class;

                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_EVENT.equals(viewType))
            {
                fragmentClass = EventsFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_WEATHER.equals(viewType))
            {
                fragmentClass = WeatherFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_WEBVIEW.equals(viewType))
            {
                // External webview items get only a click listener and no Tab, so TabManager never
                // switches to them.
                if (tabConfig.openExtern())
                {
                    drawerItemView.setOnClickListener(externalWebLinkClickLister(tabConfig.getDataType()));
                    continue;
                }
                else
                {
                    fragmentClass = WebviewWithControlsFragment.class;
                }

            }
            else if (FRAGMENT_TYPE_REPORTER.equals(viewType))
            {
                fragmentClass = ReporterFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_PODCAST.equals(viewType))
            {
                fragmentClass = PodcastOverviewFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_SOCIAL.equals(viewType))
            {
                fragmentClass = SocialFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_ALARM.equals(viewType))
            {
                fragmentClass = AlarmFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_SETTINGS.equals(viewType))
            {
                fragmentClass = SettingsFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_STREAKER.equals(viewType))
            {
                fragmentClass = TrafficFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_TRAFFIC.equals(viewType))
            {
                fragmentClass = TrafficFragment.class;
                tabConfig = null;
            }
            else if (FRAGMENT_TYPE_PLAYER.equals(viewType))
            {
                // Under Rockland the player item opens the popup player instead of a fragment and
                // is kept as a custom menu item.
                if (isRockland)
                {
                    drawerItemView.setOnClickListener(onPlayerMenuItemClickedListener);
                    customMenuItems.add(drawerItemView);
                    continue;
                }
                else
                {
                    fragmentClass = RadioFragment.class;
                    tabConfig = null;
                }
            }
            else
            {
                Log.w(TAG, "read tab config " + tag + " with no known view type (k2) => " + viewType);
                continue;
            }

            Tab tab = new Tab(fragmentClass, drawerItemView);
            tab.setTag(tag);
            tab.build();
            if (tabConfig != null)
            {
                tab.setArguments(tabConfig);
            }
            tabManager.addTab(tab);
        }

        // Downloads start after the loop so that one counter covers every icon missing in this
        // pass. Icons that failed before keep the launcher icon.
        tabIconsToLoad.removeAll(failedTabIcons);
        if (tabIconsToLoad.size() > 0)
        {
            loadTabIcons(tabIconsToLoad);
        }

        // Any record, even one with an unknown type, marks setup as done; an empty list leaves
        // isInitialized false, so a later refresh passes the listener again.
        if (receivedDataList.size() > 0)
        {
            isInitialized = true;
            if (listener != null)
            {
                listener.onInitilized();
            }
        }
    }

    private View.OnClickListener onPlayerMenuItemClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Toggles selection on each tap; only the tap that selects the item shows the popup
            // player and closes the drawer, and the next tap just deselects it.
            view.setSelected(!view.isSelected());
            if (view.isSelected())
            {
                ((MainActivity)context).getPopupPlayer().show();
                ((MainActivity)context).closeDrawer();
            }
        }
    };

    /**
     * These items are never added to TabManager, so their selected state changes only here and in
     * their own click listener.
     */
    public void unselectCustomMenuItems()
    {
        for (View menuItem : customMenuItems)
        {
            menuItem.setSelected(false);
        }
    }

    /**
     * Fired from setupTabs after the first pass that reads at least one record.
     */
    public interface OnInitializedListener
    {
        void onInitilized();
    }
}
