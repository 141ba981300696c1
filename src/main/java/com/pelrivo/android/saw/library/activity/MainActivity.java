/*
 * Builds the main screen in onCreate. It wires a TabManager that swaps fragments into the fragment
 * container and a TabManagerHelper that fills the drawer's menu. The first tab is shown only in
 * the callback passed to setupTabs, once setup finishes. Each fragment change reports the current
 * tab's title as a screen to TrackingHelper. The header's menu button toggles the drawer, and the
 * back button commits the transaction that tabManager.back() returns. The public methods let
 * fragments close the drawer, set the title, show or hide the back button and reach the popup
 * player.
 */
package com.pelrivo.android.saw.library.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.util.TabManagerHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import lib.navigation.tabs.core.manager.TabManager;

/**
 * The launcher screen: a header (title, back button), a drawer with one item per tab, the tab's
 * fragment and the popup player. The first tab shows once the tabs are set up.
 */
public class MainActivity extends MainActivityBase {
    private View drawer;
    private TextView headerTitle;
    private View backButton;
    private PopupPlayer popupPlayer;

    /**
     * The player that pops up over the content.
     */
    public static final class PopupPlayer {
        private final View view;

        PopupPlayer(View view) {
            this.view = view;
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer);
        headerTitle = (TextView) findViewById(R.id.header_title);
        backButton = findViewById(R.id.header_back);
        popupPlayer = new PopupPlayer(findViewById(R.id.popup_player));

        final TabManager tabManager = new TabManager(getSupportFragmentManager(), R.id.fragment_container);
        // This sets the inherited field, so getTabManagerHelper returns null for anyone calling it
        // before this point.
        tabManagerHelper = new TabManagerHelper(this, tabManager, (LinearLayout) findViewById(R.id.menu_container));
        final TrackingHelper trackingHelper = TrackingHelper.getInstance(this);
        // The listener ignores its from and to arguments and reads the current tag when it runs.
        tabManager.addFragmentChangeListener((from, to) ->
                trackingHelper.trackScreen(this, tabManagerHelper.getTabTitle(tabManager.getCurrentTag())));

        findViewById(R.id.header_menu).setOnClickListener(v ->
                drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        backButton.setOnClickListener(v -> tabManager.back().commit());

        tabManagerHelper.setupTabs(() -> {
            // With no tabs configured nothing is shown, instead of failing on get(0).
            if (!tabManager.getTabs().isEmpty()) {
                tabManager.showTab(tabManager.getTabs().get(0));
            }
        });
    }

    public void closeDrawer() {
        drawer.setVisibility(View.GONE);
    }

    public void setHeaderTitle(String title) {
        headerTitle.setText(title);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public PopupPlayer getPopupPlayer() {
        return popupPlayer;
    }
}
