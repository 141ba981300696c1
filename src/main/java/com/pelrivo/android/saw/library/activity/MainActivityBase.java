package com.pelrivo.android.saw.library.activity;

import androidx.fragment.app.FragmentActivity;

import com.pelrivo.android.saw.library.util.TabManagerHelper;

/**
 * An activity whose content is the drawer's tabs.
 */
public abstract class MainActivityBase extends FragmentActivity {
    protected TabManagerHelper tabManagerHelper;

    public TabManagerHelper getTabManagerHelper() {
        return tabManagerHelper;
    }
}
