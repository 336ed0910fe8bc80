/*
 * Shows a pop-up screen that loads a URL in an embedded WebView with JavaScript on, under a title
 * bar built from the passed WebViewData. newInstance stores that data in the arguments, onCreate
 * reads it back, and onViewCreated uses its title and url, so the factory is the expected way to
 * create this screen. A shared progress dialog is shown before loading and is dismissed by the
 * WebViewClient when a page finishes or fails. The loading and redirecting flags, shared with that
 * client, decide which page finish ends the wait.
 */
package tv.galderel.vod.fragments;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.utilities.Helper;

public class WebViewFr extends BaseFragment {
    private static final String TAG = WebViewFr.class.getSimpleName();

    static String getLogTag() {
        return TAG;
    }

    /**
     * Marks the fragment as a pop-up and stores the data under the "WebViewData" key, which
     * onCreate reads back with the same key.
     */
    public static WebViewFr newInstance(WebViewData webViewData) {
        WebViewFr fragment = new WebViewFr();

        fragment.setPopUpFlag();

        Bundle args = new Bundle();
        args.putSerializable("WebViewData", webViewData);
        fragment.setArguments(args);

        return fragment;
    }

    private WebViewData webViewData;

    DataStore dataStore;
    /**
     * Each intercepted navigation clears loading, and a page finish sets it again; redirecting
     * marks a second interception made before the previous one finished.
     */
    boolean loading = true;
    boolean redirecting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            webViewData = (WebViewData) getArguments().getSerializable("WebViewData");

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_web_view, container, false);
        Helper.setAppBackground(rootView);

        LinearLayout llContainer = (LinearLayout) rootView.findViewById(R.id.llContainer);

        return rootView;
    }

    @Override
    public void constructLayout() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        String title = webViewData.title.toUpperCase();
        Helper.configureTitleBar(getActivity(), rootView, title, Menu.Icon.IC_BACK);

        String url = webViewData.url;
        String urlMsg = "URL: " + url;

        //----------------------------------------

        final WebView webView = (WebView) rootView.findViewById(R.id.webView1);
        // Fully transparent ARGB, so whatever is drawn behind the view shows through pages that
        // have no background of their own.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setJavaScriptEnabled(true);
        ProgressDialogMgr.getInstance().show(dataStore.findResourceString("_Loading_"));
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                // Example: one link tap sets loading false, and its finish sets loading true again
                // and dismisses. A second tap before that finish sets redirecting, so the next
                // finish only clears redirecting and the one after it dismisses.
                if (!redirecting) {
                    loading = true;
                }
                if (loading && !redirecting) {
                    ProgressDialogMgr.getInstance().dismiss();
                } else {
                    redirecting = false;
                }
                getLogTag();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Dismisses for errors reported through the API 23 callback, then hands them on to
                // the older callback, which dismisses as well.
                ProgressDialogMgr.getInstance().dismiss();
                onReceivedError(view,
                        error.getErrorCode(),
                        error.getDescription().toString(),
                        request.getUrl().toString());
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                ProgressDialogMgr.getInstance().dismiss();
            }

            // Returning true keeps every navigation inside this WebView, loaded here explicitly;
            // the progress dialog is not shown again for these loads.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!loading) {
                    redirecting = true;
                }
                loading = false;
                webView.loadUrl(url);
                return true;
            }
        });

        //----------------------------------------

        constructLayout();
    }
}
