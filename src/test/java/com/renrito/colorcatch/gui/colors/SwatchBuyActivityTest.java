/*
 * Exercises the path a paid swatch takes from the shop to being active, under Robolectric: the
 * swatch is reached through the colour screen and the single-swatch wheel, the buy screen is
 * opened from it, and purchase updates are fed to BillingClientLifecycle by the test itself. The
 * helpers build a successful BillingResult and a Purchase from raw JSON, and stored() re-reads the
 * swatch after detaching cached entities, so each check sees the saved status. Main-looper idling
 * follows every billing call so that posted work has run before anything is read. Status values
 * follow the rule spelled out in the sibling test: 0 off, 1 active, 3 in the shop, 6 active from
 * the web.
 */
package com.renrito.colorcatch.gui.colors;

import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.click;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.openColorScreen;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.pickInField;
import static com.renrito.colorcatch.gui.colors.SwatchSelectionActivityTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.inapp.BillingClientLifecycle;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SwatchBuyActivityTest {

    /**
     * In-app product id that ties the purchases below to the shop swatch; stored() finds the
     * swatch by it, so every test here needs the database to hold a swatch with this id.
     */
    static final String SKU = "davies_floor_coatings";

    static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /**
     * The token is derived from the sku, so sku "x" gets token "token-x", and every purchase built
     * here starts unacknowledged; the signature argument is passed empty.
     */
    static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}", "");
    }

    /**
     * Drains the tasks queued on the main looper, so work posted by a click or a billing update
     * has run before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The single-swatch wheel, opened from the colour screen's swatch pages. */
    static SwatchSelectionActivity openWheel() {
        ColorSelectActivity screen = openColorScreen();
        click(screen, R.string.colorselect_view_swatch);
        screen.swatchNameButton.performClick();
        // getNextStartedActivity takes the oldest intent not yet taken, so this must follow the
        // name-button click before anything else starts an activity.
        return AppRun.follow(shadowOf(screen).getNextStartedActivity());
    }

    /** The swatch of the in-app id, read back from the database. */
    static Swatch stored() {
        // Detaching empties the DAO's entity cache, so findByInappId loads the row again and the
        // test sees the persisted status rather than an object still held in memory.
        ColorcatchApplication.getInstance().daoSession.getSwatchDao().detachAll();
        return Swatch.findByInappId(SKU);
    }

    @Test
    public void aShopSwatchStaysUnpaidUntilItIsPurchased() throws Exception {
        // the billing stand-in answers: no purchase, and the price of the sold swatch
        SwatchSelectionActivity wheel = openWheel();
        // Before any purchase the stored swatch is in the shop (3).
        assertEquals(3, (int) stored().getStatus());
        Swatch shop = scrollTo(wheel, "Floor Coatings");
        // The favourite button stays disabled while the wheel shows an unpaid swatch.
        assertFalse(wheel.findViewById(R.id.setAsFavoriteButton).isEnabled());

        // For a shop swatch this button starts the buy screen instead of returning a choice to the
        // caller.
        wheel.findViewById(R.id.selectOrShopButton).performClick();
        Intent next = shadowOf(wheel).getNextStartedActivity();
        assertEquals(SwatchBuyActivity.class.getName(), next.getComponent().getClassName());
        SwatchBuyActivity buy = AppRun.follow(next);
        assertEquals("Floor Coatings", ((TextView) buy.findViewById(R.id.textViewSwatchName)).getText().toString());
        // The page list has one row per page of the swatch.
        assertEquals(shop.getPages().size(), ((RecyclerView) buy.findViewById(R.id.recyclerViewSwatchPages)).getAdapter().getItemCount());
        Button buyButton = buy.findViewById(R.id.buySwatchButton);
        // The button text ends with the price the store reported for the sku.
        assertTrue(buyButton.getText().toString().endsWith("PHP 99.00"));

        // no payment can be made here: the user cancels and the swatch stays in the shop
        buyButton.performClick();
        idle();
        // After the cancelled buy nothing was written, so the status is still 3.
        assertEquals(3, (int) stored().getStatus());

        // a purchase, made by the test's own call, activates it
        BillingClientLifecycle.instance.onPurchasesUpdated(ok(), Collections.singletonList(purchase(SKU, 0)));
        idle();
        assertEquals(1, (int) stored().getStatus());
        buy.onBackPressed();
        // Returns the buy screen's result to the wheel as the framework would after back; only
        // then does the wheel enable the favourite button for the now active swatch.
        shadowOf(wheel).receiveResult(next, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        assertTrue(wheel.findViewById(R.id.setAsFavoriteButton).isEnabled());
    }

    /** Once the store has answered, the closest colours take every owned swatch but the shop's. */
    @Test
    public void theClosestColoursLeaveTheShopSwatchOut() {
        ColorSelectActivity screen = openColorScreen();
        SwatchSelectionActivity wheel = SwatchSelectionActivityTest.openWheel(screen, R.string.colorselect_swatches);
        // "all" flags the owned swatches; the unpaid shop swatch is not owned, so it stays out of
        // the search.
        click(wheel, R.string.swatch_selection_all);
        click(wheel, R.string.global_done);
        SwatchSelectionActivityTest.giveBack(screen, wheel);
        // Picking a point in the colour field fills the closest-colours list from the flagged
        // swatches.
        pickInField(screen, 0.3f, 0.6f);
        Set<String> used = SwatchSelectionActivityTest.swatchesInClosestList(screen);
        assertTrue(used.contains("Megacryl"));
        assertFalse(used.contains("Floor Coatings"));
    }

    @Test
    public void purchaseRules() throws Exception {
        SwatchSelectionActivity wheel = openWheel();
        // Both swatches are read once and checked on these same instances, which is the state
        // applyPurchases changes.
        Swatch shop = Swatch.findByInappId(SKU);
        Swatch other = Swatch.findByName("Megacryl");
        // a pending purchase leaves the swatch off
        wheel.applyPurchases(Collections.singletonList(purchase(SKU, 4)));
        assertEquals(0, (int) shop.getStatus());
        // no purchase: in the shop; a swatch activated from the web stays active
        wheel.applyPurchases(Collections.emptyList());
        // With no purchase on record the swatch returns to the shop (3), but one at 6 is kept, as
        // the next two lines show.
        assertEquals(3, (int) shop.getStatus());
        shop.setStatus(6);
        wheel.applyPurchases(Collections.emptyList());
        assertEquals(6, (int) shop.getStatus());
        // the buy screen only takes a purchase of its own swatch
        shop.setStatus(3);
        // The buy screen shows currentSwatch, so it must be set before the activity starts.
        ColorcatchApplication.getInstance().currentSwatch = shop;
        SwatchBuyActivity buy = AppRun.follow(new Intent(wheel, SwatchBuyActivity.class));
        // A purchase of another sku changes neither the shop swatch nor an already active swatch.
        wheel.billingLifecycle.onPurchasesUpdated(ok(), Collections.singletonList(purchase("another_swatch", 0)));
        idle();
        assertEquals(3, (int) shop.getStatus());
        assertEquals(1, (int) other.getStatus());
        // without the store's price the buy button starts nothing
        buy.findViewById(R.id.buySwatchButton).performClick();
        // With no price from the store the click leaves buyInProgress false, so no purchase flow
        // was started.
        assertFalse(buy.buyInProgress);
    }
}
