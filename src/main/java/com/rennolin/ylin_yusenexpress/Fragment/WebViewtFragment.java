/*
 * Shows a server page for one trip in a WebView. The trip number saved under "jobid_trip" is
 * appended to the base address, and WebServiceCall.serverUrl may swap the scheme and host for a
 * configured server. The progress bar hides when the page finishes, and the close button pops this
 * fragment off the back stack.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rennolin.ylin_yusenexpress.R;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;

/**
 * The load-restraint page of the trip stored as "jobid_trip", loaded from the TMS server in a
 * WebView, as WebViewActivity shows its page. Close goes back.
 */
public class WebViewtFragment extends Fragment {

    /**
     * The address ends in "TripNo=", so the saved trip number is appended directly. With nothing
     * saved, the empty fallback leaves the parameter empty.
     */
    static final String LOAD_RESTRAINT_URL = "https://tms.freight-portal.example/DriverApi/API/DriverLogin/LoadRestraint?TripNo=";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_web_view, container, false);
        WebView mWebview = view.findViewById(R.id.mWebview);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when the first page finishes; later navigation inside the WebView does
                // not show it again.
                progressBar.setVisibility(View.GONE);
            }
        });
        String tripNo = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("jobid_trip", "");
        mWebview.loadUrl(WebServiceCall.serverUrl(getActivity(), LOAD_RESTRAINT_URL + tripNo));

        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
