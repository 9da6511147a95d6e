/*
 * Shows a section's header and loads the section's link in a WebView with JavaScript on. Arguments
 * come from newInstance through BaseFragment, as with the other section fragments.
 */
package cz.syrerio.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.fragment.base.BaseFragment;

public class LinkFragment extends BaseFragment {

    public static LinkFragment newInstance(Section linkPage, Theme theme) {
        return (LinkFragment) initFragment(new LinkFragment(), linkPage, theme);
    }

    @Override
    protected int getContentResId() {
        return R.id.link_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);

        setHeader(view);
        setWebView(view.findViewById(R.id.link_webview));

        return view;
    }

    /**
     * With a plain WebViewClient set, pages opened from links load in this WebView and are not
     * handed to another app.
     */
    private void setWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getSection().getLink());
    }
}
