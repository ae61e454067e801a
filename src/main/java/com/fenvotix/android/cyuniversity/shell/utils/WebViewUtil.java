/*
 * Applies one fixed set of WebView settings and attaches the given clients, and separately checks
 * whether a URL points at one feedback host. initWebViewSetting changes only the WebView passed
 * in. isFeedBackUrl shares no state with it and only parses its argument.
 */
package com.fenvotix.android.cyuniversity.shell.utils;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtil {

    public static void initWebViewSetting(WebView mWebView, WebViewClient viewClient, WebChromeClient chromeClient) {
        // A null WebView is ignored silently, whereas null clients are handed straight to the
        // setters at the end.
        if (mWebView == null) {
            return;
        }

        WebSettings webSetting = mWebView.getSettings();

        //保存表单数据
        webSetting.setSaveFormData(true);
        //开启地理定位
        webSetting.setGeolocationEnabled(true);
        //保存密码
        webSetting.setSavePassword(true);
        //开启JavaSript支持
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // The outcome depends only on this branch: true on API 19 and up and false below, whatever
        // the line above set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        } else {
            webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        }
        webSetting.supportMultipleWindows();
        //关闭多窗口
        webSetting.setSupportMultipleWindows(false);
        // 打开本地缓存提供JS调用,至关重要
        // 启动数据库存储api
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setBlockNetworkImage(false);
        //不使用缓存：
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAppCacheEnabled(true);
        //应用缓存目录
        mWebView.getSettings().setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        webSetting.setAllowFileAccess(true);
        webSetting.setNeedInitialFocus(true);
        //设置编码
        webSetting.setDefaultTextEncodingName("UTF-8");
        mWebView.setFocusable(true);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, a page loaded over HTTPS never loads HTTP subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Below API 19, images are not loaded automatically and long-click is turned off; from API
        // 19 images load on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
            mWebView.setLongClickable(false);
        }

        // Text zoom is pinned at 100%, so the page's text size ignores the WebView's text-zoom
        // default, while pinch zoom stays on with the on-screen zoom buttons hidden.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setTextZoom(100);
        webSetting.setDisplayZoomControls(false);
        webSetting.setBuiltInZoomControls(true);
        // The clients are attached only after every setting above has been applied.
        mWebView.setWebViewClient(viewClient);
        mWebView.setWebChromeClient(chromeClient);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
    }

    /**
     * 是否是反馈的页面
     *
     * @param url
     */
    public static boolean isFeedBackUrl(String url) {
        // Returns true only for an https URL whose host equals the string below exactly; an http
        // link or a subdomain of that host gives false, as does null or empty input.
        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals("https")) {
                String host = uri.getHost();
                if ("support.qq.com".equals(host)) {//是反馈的页面
                    return true;
                }
            }
        }
        return false;
    }
}
