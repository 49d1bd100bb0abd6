package com.jalvovik.haiertravel.single.web;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cosmoplat.rv.device.Phone;
import com.tools.utils.VolleyUtil.VolleyInit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowWebView;

/**
 * The web engine's part, which Robolectric's WebView lacks: a page asked for is fetched (from the
 * backend stand-in, as the app's other requests are) and then reported loaded to the app's clients.
 */
public final class WebPages {

    private WebPages() {
    }

    /** The WebViews on screen, top window first. */
    public static List<WebView> webViews(Phone phone) {
        List<WebView> found = new ArrayList<>();
        List<View> roots = phone.roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            collect(roots.get(i), found);
        }
        return found;
    }

    private static void collect(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Fetches the page a WebView was told to load and returns its text. */
    public static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(VolleyInit.rewriteUrl(url)).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Each WebView on screen finishes its page: progress 100, then page finished. */
    public static void finishLoading(Phone phone) {
        for (WebView webView : webViews(phone)) {
            ShadowWebView shadow = shadowOf(webView);
            if (shadow.getWebChromeClient() != null) {
                shadow.getWebChromeClient().onProgressChanged(webView, 100);
            }
            if (shadow.getWebViewClient() != null) {
                shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
            }
        }
        phone.settle();
    }
}
