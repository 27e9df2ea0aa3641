/*
 * Click handler that opens CompanyActivity for one selling point. The constructor records which
 * list (companyType) and which position (index) to read, and onClick looks the entry up in the
 * application-wide lists at click time, not when the listener is built. It then puts both the type
 * and the entry into the intent's extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.CompanyActivity;
import com.renrito.colorcatch.gui.directories.SellingPoint;

public class SellingPointClickListener implements View.OnClickListener {

    /**
     * Position in the list chosen by companyType; it is read only on click, so that list must
     * still hold this position then.
     */
    public int index;
    public int companyType;
    public Activity activity;

    /**
     * Constructor
     * @param activity activity used to start the company screen
     * @param index index of the clicked selling point in the relevant selling point list
     * @param companyType type of the selling point, selects the list it is taken from
     */
    public SellingPointClickListener(Activity activity, int index, int companyType) {
        super();
        this.index = index;
        this.companyType = companyType;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SellingPoint selectedSellingPoint = null;
        // Types 2 and 4 both read sellingPointsDirectory; any type outside 1 to 4 leaves the
        // selection null, so the click does nothing.
        if (this.companyType == 1) {
            selectedSellingPoint = ColorcatchApplication.getInstance().sellingPointsSecondary.get(index);
        } else if (this.companyType == 2){
            selectedSellingPoint = ColorcatchApplication.getInstance().sellingPointsDirectory.get(index);
        } else if (this.companyType == 3){
            selectedSellingPoint = ColorcatchApplication.getInstance().sellingPointsTertiary.get(index);
        } else if (this.companyType == 4) {
            selectedSellingPoint = ColorcatchApplication.getInstance().sellingPointsDirectory.get(index);
        }

        if ( selectedSellingPoint != null) {
            // The intent is built with the stored activity but started from the clicked view's
            // context.
            Intent intent2 = new Intent(this.activity, CompanyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("companyType", this.companyType);
            // The entry goes in as a Serializable under "company", next to its type under
            // "companyType".
            bundle.putSerializable("company", selectedSellingPoint);
            intent2.putExtras(bundle);
            v.getContext().startActivity(intent2);
        }
    }
}
