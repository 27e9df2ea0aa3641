/*
 * Tab fragment that inflates the about layout, then hands the created view to SiteWebView to load
 * the default site. It also wires the shop button to open InternetStoreActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renrito.colorcatch.gui.global.InternetStoreActivity;
import com.renrito.davies_colorgram.R;

/**
 * About tab: the about pages of the app site (string app_site_url, shipped in assets/about), with
 * the contact and shop buttons.
 */
public class AboutTabFragment extends Fragment {

    public SiteWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created in onViewCreated because SiteWebView takes the inflated view. Each time the view
        // is recreated, a new instance replaces the old one.
        webView = new SiteWebView(view);
        webView.loadDefaultSite(webView);
        view.findViewById(R.id.shopButton).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), InternetStoreActivity.class)));
    }
}
