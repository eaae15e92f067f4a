package com.telvavan.app.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 网页内链接的打开方式
 */
public class WebLinkUtil {

    /**
     * Keeps a WebView that carries a JavaScript bridge on its own site: a link to pageUrl's host
     * loads in the view, any other link is handed to the system (ignored when no app takes it).
     */
    public static void open(WebView view, String pageUrl, String url) {
        String host = Uri.parse(pageUrl).getHost();
        if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
            view.loadUrl(url);
        } else {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // 没有可处理该链接的应用
            }
        }
    }
}
