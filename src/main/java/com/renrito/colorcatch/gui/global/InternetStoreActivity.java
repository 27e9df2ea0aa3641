/*
 * Shows a web page inside the app, either a shop for the selected colour or a price-check page for
 * the saved country; the Done button and Back both close it. onCreate configures the WebView
 * (JavaScript on, geolocation off, zoom controls, wide viewport, user agent "Android") and
 * attaches the two client classes. Those clients share the progressBar and titleView fields: a
 * page start shows the bar and an in-progress title, progress updates fill the bar, and a page
 * finish hides it and restores the app name. The boolean resource show_color_select_web_icon
 * chooses between the shop branch and the country lookup, and in several cases no URL is loaded at
 * all.
 */
package com.renrito.colorcatch.gui.global;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.util.Arrays;
import java.util.List;

import unnamed.ColorScale;
import unnamed.PrefsUtils;
import unnamed.StringChecks;

@SuppressLint({"JavascriptInterface"})
public class InternetStoreActivity extends BaseActivity {
    // Bound in onCreate before any page can load; the web callbacks use it without a null check.
    public ProgressBar progressBar;
    // May be absent from the layout, which is why every callback tests it for null.
    public TextView titleView;

    // Ties page loading to the progress bar and the title.
    public class PageLoadWebViewClient extends WebViewClient {
        public PageLoadWebViewClient() {
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only delegates to the default WebViewClient handling.
            super.onReceivedSslError(view, handler, error);
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView view, String url) {
            // Finishing a page hides the bar and switches the title from the in-progress text back
            // to the app name with a fixed gravity.
            InternetStoreActivity.this.progressBar.setVisibility(View.GONE);
            if (InternetStoreActivity.this.titleView != null) {
                InternetStoreActivity.this.titleView.setText(R.string.app_name);
                InternetStoreActivity.this.titleView.setGravity(17);
            }
            super.onPageFinished(view, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            InternetStoreActivity.this.progressBar.setVisibility(View.VISIBLE);
            if (InternetStoreActivity.this.titleView != null) {
                InternetStoreActivity.this.titleView.setText(R.string.global_in_progress);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override // android.webkit.WebViewClient
        public void onLoadResource(WebView view, String url) {
            // Redirect a moved image and skip loading another one
            if (url.equals("http://www.paint-vendor.example/css/images/pricechecker/search.png")) {
                url = "http://www.paint-vendor.example/images/tips-and-tools/tools/pricechecker/search.png";
            }
            if (!url.equals("http://www.paint-vendor.example/css/pricechecker/select2.png")) {
                super.onLoadResource(view, url);
            }
        }
    }

    // Only onProgressChanged adds behaviour; every other override hands straight to the defaults.
    public class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient() {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override // android.webkit.WebChromeClient
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebChromeClient reports progress from 0 to 100, which is passed to the bar
            // unchanged.
            InternetStoreActivity.this.progressBar.setProgress(newProgress);
        }
    }

    private void onDoneClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_store);
        ((Button) findViewById(R.id.doneButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Done only finishes; no result is set.
                InternetStoreActivity.this.onDoneClicked(view);
            }
        });
        this.progressBar = findViewById(R.id.priceCheckerProgressBar);
        this.titleView = findViewById(R.id.titleTextView);
        // The bar starts hidden and only appears once onPageStarted fires.
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.setProgressDrawable(ColorScale.getDrawable(R.drawable.custom_progress_bar));
        WebView webView = findViewById(R.id.storeWebView);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString("Android");
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new PageLoadWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        if (getResources().getBoolean(R.bool.show_color_select_web_icon)) {
            String storeUrl = getString(R.string.shop_url);
            // An empty shop_url loads nothing, leaving a blank page and a hidden bar.
            if (!StringChecks.isNotEmpty(storeUrl)) {
                return;
            }
            if (storeUrl.startsWith("https://qa-dataservice.paint-partner.example")) {
                // This shop expects the current color passed as query parameters
                ColorcatchApplication ca = ColorcatchApplication.getInstance();
                // The colour at selectedColorPosition in the current sample is assumed present;
                // its swatch code becomes the farbnr parameter.
                Color color = ca.currentColorSample.getColorByPosition(ca.selectedColorPosition);
                Uri.Builder builder = new Uri.Builder();
                // The whole shop URL goes in as an encoded path and four query parameters are
                // appended, so a swatch code "123" gives a URL ending in "?langu_iso=<country
                // code>&ktext=PartnerShade&farbnr=123&ztarget=281".
                builder.encodedPath(storeUrl).appendQueryParameter("langu_iso", getString(R.string.shop_url_country_code)).appendQueryParameter("ktext", "PartnerShade").appendQueryParameter("farbnr", color.getSwatchColor().getCode()).appendQueryParameter("ztarget", "281");
                webView.loadUrl(builder.build().toString());
                return;
            }
            webView.loadUrl(storeUrl);
            return;
        }
        // Without a shop, the saved country is upper-cased and looked up in
        // countries_for_price_check, and urls_for_price_check must hold the matching URL at the
        // same index.
        String savedCountry = PrefsUtils.getString("SELECTED_COUNTRY", "");
        List<String> countryKeys = Arrays.asList(getResources().getStringArray(R.array.countries_for_price_check));
        List<String> priceCheckUrls = Arrays.asList(getResources().getStringArray(R.array.urls_for_price_check));
        // lastIndexOf means a duplicated country key uses its last entry. For example, a saved
        // "fr" matched at index 2 loads urls_for_price_check[2], and no match loads nothing.
        int pos = countryKeys.lastIndexOf(savedCountry.toUpperCase());
        if (pos >= 0) {
            webView.loadUrl(priceCheckUrls.get(pos));
        }
    }
}
