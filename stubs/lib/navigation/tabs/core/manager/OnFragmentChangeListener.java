/*
 * Stand-in for the outside tab navigation library (lib.navigation.tabs), which no package
 * registry here serves: a small working replacement with the members the app calls.
 */
package lib.navigation.tabs.core.manager;

import androidx.fragment.app.Fragment;

public interface OnFragmentChangeListener {
    void OnFragmentChanged(Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment);
}
