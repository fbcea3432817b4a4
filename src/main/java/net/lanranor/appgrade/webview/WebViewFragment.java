package net.lanranor.appgrade.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import net.lanranor.framework.app.ContentFragment;

/**
 * Shows a web page. The mode says what the content is: "html" the page's markup itself; "file" a
 * page bundled with the app, given as its markup (the about page, R.string.html_lanranor) or as
 * a file name under the app's assets; anything else a URL. A null title leaves the action bar
 * alone (the page is a tab of another screen).
 */
public class WebViewFragment extends ContentFragment {

    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String MODE = "mode";
    private static final String SCREEN_NAME = "screenName";

    private static final String ASSET_BASE = "file:///android_asset/";

    private WebView mWebView;

    public static WebViewFragment newInstance(String url, String title) {
        return newInstance(url, title, false, false, "url", null);
    }

    /**
     * The two flags are false for every caller; what they switched is not known from the code, so
     * they change nothing here.
     */
    public static WebViewFragment newInstance(String content, String title, boolean flagA, boolean flagB, String mode, String screenName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putString(TITLE, title);
        args.putString(MODE, mode);
        args.putString(SCREEN_NAME, screenName);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(TITLE);
        if (title != null) {
            getBaseActivity().configureActionBar(title);
        }

        FrameLayout layout = new FrameLayout(inflater.getContext());
        mWebView = new WebView(inflater.getContext());
        layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ProgressBar progressBar = new ProgressBar(inflater.getContext());
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Back goes back in the page history first.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });

        String content = args.getString(CONTENT);
        String mode = args.getString(MODE);
        if ("html".equals(mode) || ("file".equals(mode) && content.trim().startsWith("<"))) {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else if ("file".equals(mode) && !content.contains(":")) {
            mWebView.loadUrl(ASSET_BASE + content);
        } else {
            mWebView.loadUrl(content);
        }
        return layout;
    }

    @Override
    protected String getPageName() {
        return getArguments().getString(SCREEN_NAME);
    }
}
