/*
 * Stand-in for the outside tab navigation library (lib.navigation.tabs), which no package
 * registry here serves: a small working replacement with the members the app calls.
 */
package lib.navigation.tabs.core.manager;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * One tab: its root fragment and the menu view that opens it.
 */
public class Tab {
    final Class<? extends Fragment> fragmentClass;
    final View menuView;
    String tag;
    Object[] arguments = {null};
    Fragment rootFragment;

    public Tab(Class<? extends Fragment> fragmentClass, View menuView) {
        this.fragmentClass = fragmentClass;
        this.menuView = menuView;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Creates the root fragment.
     */
    public Tab build() {
        try {
            rootFragment = fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + fragmentClass, e);
        }
        return this;
    }

    /**
     * Handed to the root fragment's onSetData each time the tab opens.
     */
    public void setArguments(Object... arguments) {
        this.arguments = arguments;
    }
}
