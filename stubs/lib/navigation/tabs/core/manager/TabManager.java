/*
 * Stand-in for the outside tab navigation library (lib.navigation.tabs), which no package
 * registry here serves: a small working replacement with the members the app calls.
 */
package lib.navigation.tabs.core.manager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Shows one tab at a time in a container. Inside the current tab, fragments can be opened on top
 * of the root fragment and gone back from; each step is a transaction that hands its data to the
 * target fragment's onSetData when committed.
 */
public class TabManager {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnFragmentChangeListener> listeners = new ArrayList<>();
    private final Deque<Fragment> stack = new ArrayDeque<>();
    private final Set<Fragment> shown = Collections.newSetFromMap(new WeakHashMap<Fragment, Boolean>());
    private Tab currentTab;

    public TabManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * A change of fragment: the target and the data it gets.
     */
    public final class Transaction {
        private final Fragment target;
        private final boolean back;
        private Object[] data = {null};

        Transaction(Fragment target, boolean back) {
            this.target = target;
            this.back = back;
        }

        public Transaction setData(Object... data) {
            this.data = data;
            return this;
        }

        public void commit() {
            if (target == null) {
                return;
            }
            if (back) {
                stack.pop();
            } else {
                stack.push(target);
            }
            show(target, data);
        }
    }

    /**
     * A tab with the tag of one already added takes its place.
     */
    public void addTab(final Tab tab) {
        int index = 0;
        while (index < tabs.size() && (tab.tag == null || !tab.tag.equals(tabs.get(index).tag))) {
            index++;
        }
        if (index < tabs.size()) {
            if (currentTab == tabs.get(index)) {
                currentTab = tab;
                tab.menuView.setSelected(true);
            }
            tabs.set(index, tab);
        } else {
            tabs.add(tab);
        }
        tab.menuView.setOnClickListener(v -> showTab(tab));
    }

    public void addFragmentChangeListener(OnFragmentChangeListener listener) {
        listeners.add(listener);
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    /**
     * Opens the tab at its root fragment, with the tab's arguments.
     */
    public void showTab(Tab tab) {
        currentTab = tab;
        for (Tab each : tabs) {
            each.menuView.setSelected(each == tab);
        }
        stack.clear();
        stack.push(tab.rootFragment);
        show(tab.rootFragment, tab.arguments);
    }

    /**
     * Whether the first tab is the one shown.
     */
    public boolean isRootTab() {
        return !tabs.isEmpty() && currentTab == tabs.get(0);
    }

    public String getCurrentTag() {
        return currentTab == null ? null : currentTab.tag;
    }

    /**
     * Opens a new fragment of the class on top of the current one, inside the current tab.
     */
    public Transaction openFragment(Class<? extends Fragment> fragmentClass) {
        try {
            return new Transaction(fragmentClass.newInstance(), false);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + fragmentClass, e);
        }
    }

    /**
     * Goes back to the fragment below the current one; without one, committing does nothing.
     */
    public Transaction back() {
        Fragment previous = null;
        if (stack.size() > 1) {
            previous = new ArrayList<>(stack).get(1);
        }
        return new Transaction(previous, true);
    }

    /**
     * A new fragment gets its data before it is created; one shown before, once it is back.
     */
    private void show(Fragment fragment, Object[] data) {
        Fragment from = fragmentManager.findFragmentById(containerId);
        boolean shownBefore = !shown.add(fragment);
        if (!shownBefore && fragment instanceof DataReceiver) {
            ((DataReceiver) fragment).onSetData(data);
        }
        fragmentManager.beginTransaction().replace(containerId, fragment).commitNow();
        if (shownBefore && fragment instanceof DataReceiver) {
            ((DataReceiver) fragment).onSetData(data);
        }
        for (OnFragmentChangeListener listener : listeners) {
            listener.OnFragmentChanged(from == null ? null : from.getClass(), fragment.getClass());
        }
    }
}
