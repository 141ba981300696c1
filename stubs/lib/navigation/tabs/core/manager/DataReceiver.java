/*
 * Stand-in for the outside tab navigation library (lib.navigation.tabs), which no package
 * registry here serves: a small working replacement with the members the app calls.
 */
package lib.navigation.tabs.core.manager;

/**
 * A fragment that takes the data a tab or a transaction hands it, before it is shown.
 */
public interface DataReceiver {
    void onSetData(Object... data);
}
