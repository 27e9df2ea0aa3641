/*
 * WebView that installs itself into a ConstraintLayout. initialize takes the content frame,
 * fullscreen container and progress bar from that layout, sets up a ChromeClient and a WebClient,
 * enables JavaScript and DOM storage, and adds the view to the content frame. The ChromeClient
 * swaps the page for fullscreen custom content and back, sharing customView and customViewCallback
 * with the outer class, and grants geolocation only to the configured site. The WebClient shows
 * the progress bar during page loads and loads the configured site after an HTTP 500. Back presses
 * walk page history before falling through.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrito.davies_colorgram.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SiteWebView extends WebView {

    /**
     * Fullscreen view the ChromeClient is showing, or null; while it is set, further show requests
     * are refused.
     */
    public View customView;
    public FrameLayout fullscreenContainer;
    /**
     * Callback for the shown custom view, called once when that view is hidden.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ConstraintLayout layout;
    /**
     * Context of the layout given to initialize; onReceivedTitle casts it to Activity, so the
     * layout must belong to an Activity.
     */
    public Context context;
    public ProgressBar progressBar;
    public ChromeClient chromeClient;


    public ConstraintLayout getLayout() {
        return layout;
    }

    /**
     * initialize runs inside the constructor, so the view must be a ConstraintLayout holding the
     * main_content, fullscreen_custom_content and aboutProgressBar ids.
     */
    public SiteWebView(View v) {
        super(v.getContext(), null);
        initialize(v);
    }


    private void setProgressVisibility(int visibility) {
        if (this.progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }


    public final void initialize(View projectorLayout) {
        this.context = projectorLayout.getContext();
        // The cast throws ClassCastException when the root is not a ConstraintLayout.
        layout = (ConstraintLayout) projectorLayout;
        FrameLayout mContentView = layout.findViewById(R.id.main_content);
        fullscreenContainer = layout.findViewById(R.id.fullscreen_custom_content);
        progressBar = layout.findViewById(R.id.aboutProgressBar);
        // Stays hidden until the first onPageStarted shows it.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgressDrawable(ColorScale.getDrawable(R.drawable.custom_progress_bar));

        //Clear stored SSL preferences
        clearSslPreferences();

        // Configure the client to use when opening URLs
        this.chromeClient = new ChromeClient();
        // The ChromeClient is also kept in a field, so hideCustomView can call it directly.
        this.setWebChromeClient(this.chromeClient);
        this.setWebViewClient(new WebClient());
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Attaching comes last, so the clients and settings are all in place before the view joins
        // the layout.
        mContentView.addView(this);
    }

    public final void loadDefaultSite(WebView view) {
        // The address comes from the app_site_url string after prepareUrl; nothing loads when it
        // is empty or already the current page, so an HTTP 500 from that page does not load it
        // again.
        String sitePage = StringChecks.prepareUrl(view.getContext().getString(R.string.app_site_url));
        if ((StringChecks.hasText(sitePage)) && !sitePage.equals(view.getUrl())) {
            loadUrl2(sitePage, true);
        }
    }

    public void loadUrlWithLog(String url, boolean isInnerSite, boolean isShouldOverride) {
        this.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history allows; otherwise default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.canGoBack()) {
            this.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void stopLoading() {

        try {
            // Calls WebView.onPause through reflection before stopping, so the page's pausable
            // work stops too; reflection failures are caught, so super.stopLoading still runs.
            Method pause = Class.forName("android.webkit.WebView").getMethod("onPause");
            pause.invoke(this);

        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }
        super.stopLoading();
    }

    public class ChromeClient extends WebChromeClient {
        /**
         * Inflated on first request and reused after that.
         */
        public View videoLoadingView;

        public ChromeClient() {
            super();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The page is hidden before the check; when a custom view is already shown the page is
            // hidden already, so a refusal changes nothing.
            setVisibility(View.GONE);
            if (customView != null) {
                // One custom view at a time: a second one is dismissed at once through its own
                // callback.
                callback.onCustomViewHidden();
                return;
            }
            fullscreenContainer.addView(view);
            // Both are kept so onHideCustomView can remove the view and notify the callback later.
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (this.videoLoadingView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                videoLoadingView = layoutInflater.inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }

        @Override
        public void onHideCustomView() {
            System.out.println("customview hide");
            // Nothing is showing, so repeated hide calls do nothing.
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            // The callback is told only after the view is removed and customView is cleared, and
            // then the page is shown again.
            customViewCallback.onCustomViewHidden();

            setVisibility(View.VISIBLE);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Boolean allow = false;
            // Grants only when the origin's scheme and host both match the configured site's,
            // compared case-insensitively: origin https on host A matches site https on host a,
            // while http on host A does not. Ports are not compared.
            String sitePage = StringChecks.prepareUrl(context.getString(R.string.app_site_url));
            if (StringChecks.hasText(sitePage) && origin != null) {
                Uri siteUri = Uri.parse(sitePage);
                Uri originUri = Uri.parse(origin);
                allow = siteUri.getHost() != null && siteUri.getHost().equalsIgnoreCase(originUri.getHost())
                        && siteUri.getScheme() != null && siteUri.getScheme().equalsIgnoreCase(originUri.getScheme());
            }
            // The false third argument means the decision is not kept, so later requests prompt
            // again.
            callback.invoke(origin, allow, false);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports progress from 0 to 100, which goes straight to the bar.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            // The cast requires the layout's context to be an Activity; the page title becomes its
            // title.
            Activity webActivity = (Activity) context;
            webActivity.setTitle(title);
        }
    }

    public class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Paired with onPageStarted, so the bar shows only while a page is loading.
            setProgressVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // This callback also fires for subresources, so a 500 on any resource the page
            // requests loads the default site; other status codes get default handling only.
            super.onReceivedHttpError(view, request, errorResponse);
            //on a 500 error load the default site
            if (errorResponse.getStatusCode() == 500) {
                loadDefaultSite(view);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load on any SSL error.
            super.onReceivedSslError(view, handler, error);
            error.getPrimaryError();
            String failedUrl = view.getUrl();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

    public boolean hasCustomView() {
        // True while a fullscreen custom view is showing.
        return (customView != null);
    }


    public void hideCustomView() {
        // Goes through ChromeClient, so the same teardown and callback run as when the page leaves
        // fullscreen; initialize must have run first.
        chromeClient.onHideCustomView();
    }

    public void loadUrl2(final String url, final boolean isInnerSite) {
        // isInnerSite is passed on, and the override flag is always false here.
        loadUrlWithLog(url, isInnerSite, false);
    }

}
