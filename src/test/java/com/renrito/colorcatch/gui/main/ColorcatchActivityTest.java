/*
 * Exercises the main screen under Robolectric. The bottom bar drives a view pager whose pages are
 * fragments looked up by tag, and tabs past the fourth are reached through rows of the "more"
 * page. The camera, gallery, about and tutorial flows are driven by clicks, and activity results
 * are fed back by hand. The tab, page and moreTab helpers are also used by other tests. Each one
 * waits until the pager's fragment exists before returning it, so callers can use its views at
 * once.
 */
package com.renrito.colorcatch.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.InternetStoreActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AboutTabFragment;
import unnamed.ColorsFragment;
import unnamed.FileUtils;
import unnamed.MoreTabFragment;
import unnamed.ShareIntents;
import unnamed.TutorialTabFragment;

@RunWith(RobolectricTestRunner.class)
public class ColorcatchActivityTest {

    /** Taps the bottom item and returns the page the pager shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(ColorcatchActivity main, int item) {
        // Item ids double as pager positions here: selecting 1 shows page 1, as
        // tabsPageTheViewPager checks. The cast is unchecked, so a wrong T only fails where the
        // caller uses the result.
        main.bottomNavigation.setSelectedItemId(item);
        return (T) page(main);
    }

    static Fragment page(ColorcatchActivity main) {
        // The fragment is found by "f" plus the current pager index, the tag the pager's adapter
        // gives its pages. The lookup is polled for up to 5000 ms because the page is attached
        // after the selection, not during it.
        String tag = "f" + main.viewPager.getCurrentItem();
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens a tab behind "more" by its row there. */
    static Fragment moreTab(ColorcatchActivity main, int row) {
        // Item 4 is the "more" entry and its page is a ListView. The click passes the row as both
        // position and id, so row 1 opens the tutorial at pager index 6 while the bottom bar stays
        // on item 4.
        MoreTabFragment more = tab(main, 4);
        ListView list = (ListView) more.getView();
        list.performItemClick(list.getChildAt(row), row, row);
        return page(main);
    }

    /** The bottom bar shows the first four tabs and "more"; the rest are rows behind it. */
    @Test
    public void tabsPageTheViewPager() {
        ColorcatchActivity main = AppRun.mainScreen();
        Menu menu = main.bottomNavigation.getMenu();
        assertEquals(5, menu.size());
        assertEquals(main.getString(R.string.main_projects), menu.getItem(0).getTitle().toString());
        assertEquals(main.getString(R.string.global_other), menu.getItem(4).getTitle().toString());
        assertTrue(tab(main, 1) instanceof ColorsFragment);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(moreTab(main, 1) instanceof TutorialTabFragment);
        assertEquals(6, main.viewPager.getCurrentItem());
        assertEquals(4, main.bottomNavigation.getSelectedItemId());
    }

    /**
     * A photo from the camera (1337) or the gallery (1338) opens the colour screen on it. This
     * flavour shows no colour design tab: the camera and gallery are opened through the main
     * screen's own methods and their results come back to it.
     */
    @Test
    public void photoOpensTheColourScreenOnIt() throws Exception {
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // The permissions, the camera feature and a gallery activity are set up first, so that
        // both launch methods find what they look for and the pick-image intent has somewhere to
        // resolve.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(ShareIntents.createPickImageIntent(), gallery);
        // Both rounds use this same file in the app's storage directory.
        File photo = new File(FileUtils.getStorageDir(), "Pic.jpg");

        for (int request : new int[] {1337, 1338}) {
            // Clearing the bitmap makes the later assertNotNull prove that this round loaded one,
            // not the previous round.
            app.currentBitmap = null;
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (request == 1337) {
                main.openCamera(main);
            } else {
                main.openPhotoGallery(main);
            }
            // The request code tells the camera launch (1337) from the gallery launch (1338).
            ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(request, opened.requestCode);
            // Robolectric also records a startActivityForResult in the plain started-activity
            // queue. Taking it off there lets nextStarted below return the colour screen rather
            // than the camera or picker.
            shadowOf(main).getNextStartedActivity();
            // The camera answers with no data intent, so that round relies on the file written
            // above. The gallery answers with the file's uri.
            shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK,
                    request == 1337 ? null : new Intent().setData(Uri.fromFile(photo)));
            Intent next = AppRun.nextStarted(main, 10000);
            assertEquals(ColorSelectActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isColorDesign", false));
            assertEquals(5, next.getIntExtra("colorViewType", 0));
            assertNotNull(app.currentBitmap);
            // The colour screen must start on a new sample with the default swatch.
            assertEquals(app.getDefaultSwatch(), app.currentSwatch);
            assertTrue(app.currentColorSample.isNew());
        }
    }

    /**
     * The about tab shows the shipped pages; back goes back in them, then closes an open
     * overlay, then leaves. Contact us writes to info_email, the shop button opens the store page of
     * the chosen country.
     */
    @Test
    public void aboutTab() {
        ColorcatchActivity main = AppRun.mainScreen();
        AboutTabFragment about = (AboutTabFragment) moreTab(main, 0);
        // The tab first loads the site url.
        assertEquals(main.getString(R.string.app_site_url), shadowOf(about.webView).getLastLoadedUrl());

        // a link followed in the page (Robolectric's web view keeps no history of its own)
        shadowOf(about.webView).pushEntryToHistory(main.getString(R.string.app_site_url));
        shadowOf(about.webView).pushEntryToHistory("file:///android_asset/about/charts.html");
        // A custom view shown through the chrome client stands for a full-screen overlay; its
        // callback does nothing.
        about.webView.chromeClient.onShowCustomView(new View(main), () -> { });
        // Back is consumed in a fixed order. With two history entries, the first press goes back
        // in the page and leaves the overlay up. The second press closes the overlay without
        // finishing the screen.
        main.onBackPressed();
        assertEquals(1, shadowOf(about.webView).getGoBackInvocations());
        assertTrue(about.webView.hasCustomView());
        main.onBackPressed();
        assertFalse(about.webView.hasCustomView());
        assertFalse(main.isFinishing());

        about.getView().findViewById(R.id.shopButton).performClick();
        // The store screen is followed into a live activity so its web view can be read. It must
        // have loaded entry 0 of urls_for_price_check.
        InternetStoreActivity store = AppRun.follow(AppRun.nextStarted(main, 10000));
        assertEquals(main.getResources().getStringArray(R.array.urls_for_price_check)[0],
                shadowOf((android.webkit.WebView) store.findViewById(R.id.storeWebView)).getLastLoadedUrl());

        ((android.view.ViewGroup) about.getView().findViewById(R.id.aboutButtons)).getChildAt(0).performClick();
        // The contact button starts an intent that wraps the mail in EXTRA_INTENT. Its first
        // recipient must be info_email.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.info_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With the overlay closed and one page left in history, back now finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The tutorial tab plays the tutorial video. */
    @Test
    public void tutorialTabPlaysTheVideo() {
        ColorcatchActivity main = AppRun.mainScreen();
        // Row 1 behind "more" is the tutorial tab.
        moreTab(main, 1).getView().findViewById(R.id.playVideoButton).performClick();
        TutorialVideoActivity video = AppRun.follow(AppRun.nextStarted(main, 10000));
        assertTrue(shadowOf(video.videoView).getVideoURIString().endsWith("raw/tuto_video"));
        // The shadow's previous state START and current state RESUME show that the player was
        // started and then resumed.
        assertEquals(ShadowVideoView.START, shadowOf(video.videoView).getPrevVideoState());
        assertEquals(ShadowVideoView.RESUME, shadowOf(video.videoView).getCurrentVideoState());
    }
}
