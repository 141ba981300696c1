/*
 * Shows one switch bound to the TRACKING_ENABLED preference. It starts from the stored value,
 * which is off when never set, and every toggle writes the new value back at once through
 * SettingsHelper.
 */
package com.pelrivo.android.saw.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.R;

/**
 * The app's settings: whether usage is tracked (TRACKING_ENABLED).
 */
public class SettingsFragment extends Fragment {
    /**
     * The key under which the switch's value is kept in the default shared preferences.
     */
    public static final String TRACKING_ENABLED = "TRACKING_ENABLED";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        Switch tracking = (Switch) view.findViewById(R.id.settings_tracking);
        tracking.setChecked(SettingsHelper.getBoolean(getActivity(), TRACKING_ENABLED));
        // The listener is set only after setChecked, so loading the stored value does not write it
        // straight back.
        tracking.setOnCheckedChangeListener((button, checked) -> SettingsHelper.setBoolean(getActivity(), TRACKING_ENABLED, checked));
        return view;
    }
}
