/*
 * Detail screen for one selling point, which is passed as a serializable extra under the key
 * "company". onCreate fills one line per field and hides each line whose value is empty. It also
 * wires the phone, mobile, web site and e-mail lines to dial, browser and mail intents. A button
 * saves the selling point to the device contacts through ContactResolver and is hidden when a
 * matching contact is found. When contact permissions are missing, the save is retried from
 * onRequestPermissionsResult, which uses the same request code 103 as the button.
 */
package com.renrito.colorcatch.gui.directories;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.ContactResolver;
import unnamed.PermissionHelper;
import unnamed.StringChecks;

/**
 * Company Detail
 */

public class CompanyActivity extends BaseActivity{

    private MaterialToolbar toolbar;
    /**
     * Kept as a field so the permission callback can still retry the save after onCreate has
     * returned.
     */
    private SellingPoint sellingPoint;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.company);

        Bundle extra = getIntent().getExtras();

        // Without the extra, the layout stays as inflated with no listeners, and sellingPoint
        // stays null.
        if (extra == null) {
            return;
        }

        sellingPoint = (SellingPoint)extra.getSerializable("company");

        if(sellingPoint == null) {
            return;
        }

        toolbar = findViewById(R.id.companyMaterialAppBar);
        //  set toolbar text
        toolbar.setTitle(sellingPoint.getDisplayName());
        // click listener on the Back, go back
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        TextView companyNameTextView = findViewById(R.id.textViewCompanyName);
        final String companyDisplayName = sellingPoint.getDisplayName();

        if(StringChecks.isNotEmpty(companyDisplayName)){
            companyNameTextView.setText(companyDisplayName);
        }
        else {
            hideLine(companyNameTextView);
        }

        TextView companyFullNameTextView = findViewById(R.id.textViewCompanyFullName);
        final String companyFullName = sellingPoint.getContactName();

        // The full contact name is shown only when it adds something beyond the display name
        // already shown above it.
        if(StringChecks.isNotEmpty(companyFullName) && !companyDisplayName.equals(companyFullName)){
            companyFullNameTextView.setText(companyFullName);
        }
        else{
            hideLine(companyFullNameTextView);
        }

        TextView phoneTextView = findViewById(R.id.textViewCompanyPhone);
        final String phone = sellingPoint.phone;

        // Tapping the phone or mobile line hands that number to dialNumber.
        if(StringChecks.isNotEmpty(phone)){
            phoneTextView.setText(phone);
            phoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialNumber(phone);
                }
            });
         }
        else {
            // Hides the whole line layout, not only the text view, so the rest of the line goes
            // with it.
            hideLine(findViewById(R.id.companyPhoneLineLayout));
        }

        TextView mobileTextView = findViewById(R.id.textViewCompanyMobile);
        final String mobilePhone = sellingPoint.mobilePhone;

        if(StringChecks.isNotEmpty(mobilePhone)){
            mobileTextView.setText(mobilePhone);
            mobileTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialNumber(mobilePhone);
                }
            });
        }
        else{
            hideLine(findViewById(R.id.companyMobileLineLayout));
        }

        TextView faxTextView = findViewById(R.id.textViewCompanyFax);

        if(StringChecks.isNotEmpty(sellingPoint.fax)){
            faxTextView.setText(sellingPoint.fax);
        }
        else{
            hideLine(findViewById(R.id.companyFaxLineLayout));
        }


        TextView postalTextView = findViewById(R.id.textViewCompanyPostal);

        // Builds the postal address from parts in order: the address, then the postal code with
        // the location, then the state only when a country is present, then the country's name.
        StringBuilder postalStrBuilder = new StringBuilder();
        StringChecks.appendPart(postalStrBuilder,true, sellingPoint.address);
        StringChecks.appendPart(postalStrBuilder,true, sellingPoint.cp,sellingPoint.location);
        StringChecks.appendPart(postalStrBuilder,StringChecks.isNotEmpty(sellingPoint.country), sellingPoint.state);

        if(StringChecks.isNotEmpty(sellingPoint.country)){
            // Treats country as a region code and pairs it with the user's language, so
            // getDisplayCountry gives the name in that language, e.g. language en with code ES
            // gives Spain.
            Locale loc = new Locale(Locale.getDefault().getLanguage(), sellingPoint.country);
            StringChecks.append(postalStrBuilder, loc.getDisplayCountry());
        }

        if(StringChecks.isNotEmpty(postalStrBuilder.toString())){
            postalTextView.setText(postalStrBuilder.toString());
        }
        else{
            hideLine(findViewById(R.id.companyPostalLineLayout));
        }

        TextView webSiteTextView = findViewById(R.id.textViewCompanyWebSite);

        if(StringChecks.isNotEmpty(sellingPoint.webSite)){
            // The link text is only the part before the first path separator, e.g.
            // paints.example/catalog shows as paints.example, and the whole value is shown when
            // there is no separator; a tap still opens the full stored address.
            final int slashIndex = sellingPoint.webSite.indexOf(File.separator);
            String displayUrl = sellingPoint.webSite.substring(0,slashIndex >= 0 ? slashIndex : sellingPoint.webSite.length());
            webSiteTextView.setText(displayUrl);

            webSiteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCompanySite(sellingPoint.webSite);
                }
            });
        }
        else{
            hideLine(findViewById(R.id.companyWebsiteLineLayout));
        }

        TextView mailTextView = findViewById(R.id.textViewCompanyEmail);
        if(StringChecks.isNotEmpty(sellingPoint.email)){
            mailTextView.setText(sellingPoint.email);
            mailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendEmail(sellingPoint.email);
                }
            });
         }
        else{
            hideLine(findViewById(R.id.companyMailLineLayout));
        }

        TextView notesTextView = findViewById(R.id.textViewCompanyNotes);

        if(StringChecks.isNotEmpty(sellingPoint.description)){
            notesTextView.setText(sellingPoint.description);
        }
        else{
            hideLine(findViewById(R.id.companyNoteLineLayout));
        }

        Button saveContactButton = findViewById(R.id.buttonSaveInContacts);
        // Looking up an existing contact needs READ_CONTACTS; without it the code assumes no match
        // (-1), so the button is shown and permissions are only requested once the user taps it.
        long alreadyInContact;
        if (ContextCompat.checkSelfPermission(ColorcatchApplication.getAppContext() ,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            alreadyInContact = ContactResolver.findContactId(sellingPoint);
        else
            alreadyInContact = -1;
        if (alreadyInContact != -1)
        {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            saveContactButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            saveContactButton.setVisibility(View.VISIBLE);
            saveContactButton.setText(R.string.directories_save_contact);
            saveContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the helper returns true the save runs at once; otherwise it can only
                    // run later from onRequestPermissionsResult for request code 103.
                    if (PermissionHelper.checkAndRequestPermissions(CompanyActivity.this, findViewById(android.R.id.content).getRootView(), new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                    }, 103)) {
                        saveContact(sellingPoint);
                    }
                }
            });
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Hide a line completely when one of the field is empty
     */
    private void hideLine(View line){
        if(line != null){
            line.setVisibility(View.GONE);
        }
    }

    /**
     * visit a website
     */
    private void openCompanySite(String webSiteUrl){
        final String url = webSiteUrl.startsWith("http") ? webSiteUrl : "https://".concat(webSiteUrl);
        Intent webIntent = new Intent( Intent.ACTION_VIEW,
                Uri.parse(url) );
        startActivity(webIntent);
    }

    /**
     * Send an email
     */
    private void sendEmail(String email) {

        // Sends the address in EXTRA_EMAIL with an empty subject and body, through a chooser with
        // an empty title, so the user picks the mail app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Save the selling point into the contacts
     */
    private void saveContact(SellingPoint sp){

        // A result of -1 from applyContactOperations is treated as failure, and any other value as
        // success.
        long result = ContactResolver.applyContactOperations(ContactResolver.buildContactOperations(sp));

        if(result != -1){
            showToastResource(R.string.global_successfully_done);
            // hide the bt
            Button saveContactButton = findViewById(R.id.buttonSaveInContacts);
            // Hiding the button after success keeps the same contact from being added twice from
            // this screen.
            saveContactButton.setVisibility(View.INVISIBLE);
        }
        else {

            // The OK button only closes the dialog.
            new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
                    .setMessage(getString(R.string.directories_contact_not_saved))
                    .setNeutralButton(android.R.string.ok, (dialog, which) ->
                    {
                    }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 103) {
            // The save only writes, so it is retried only if the write permission (the second
            // result) was granted.
            if (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // retry
                saveContact(this.sellingPoint);
            }
            else{
                // If permission was refused, no save is attempted and a snackbar with the contact
                // permission message is shown instead.
                PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_contact_permission_message);
            }
        }
    }

    private void dialNumber(String phoneNumber){
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, and the user
        // still has to start the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"+ phoneNumber));
        startActivity(callIntent);
    }
}
