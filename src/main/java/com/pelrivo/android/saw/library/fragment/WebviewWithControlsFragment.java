/*
 * Receives its tab's TabConfigDataObject through onSetData and, when its view is made, loads that
 * object's getDataType() value as a URL into a new WebView that fills the fragment. The data must
 * arrive before onCreateView; without it the WebView stays blank.
 */
package com.pelrivo.android.saw.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.data.TabConfigDataObject;

import lib.navigation.tabs.core.manager.DataReceiver;

/**
 * Shows the URL of its tab's row (getDataType()) in a WebView.
 */
public class WebviewWithControlsFragment extends Fragment implements DataReceiver {
    private TabConfigDataObject tabConfig;

    @Override
    public void onSetData(Object... data) {
        // Only the first argument is used; an empty call throws, and an argument of another type
        // fails the cast.
        tabConfig = (TabConfigDataObject) data[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        if (tabConfig != null) {
            webView.loadUrl(tabConfig.getDataType());
        }
        return webView;
    }
}
