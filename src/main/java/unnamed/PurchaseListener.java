package unnamed;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Receives billing results together with the purchases they report.
 */
public interface PurchaseListener extends PurchasesUpdatedListener {

    /**
     * Called with the billing result and the purchases it reports.
     * @param billingResult result of the billing request
     * @param purchases purchases reported with the result
     */
    void onPurchasesUpdated(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases);

}
