package com.pelrivo.android.saw.library.traffic.view;

import androidx.fragment.app.Fragment;

/**
 * A content tab that the drawer opens; its content is not part of this app yet.
 */
public class TrafficFragment extends Fragment {
}
