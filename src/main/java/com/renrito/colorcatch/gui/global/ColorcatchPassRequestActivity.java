/*
 * Asks the user for a device serial number and password, and on Enter saves both into the
 * application state and returns RESULT_OK to the caller. The integer extra "viewType" (default 0)
 * picks the intro message. Value 3 also leaves the serial field empty and enables it for typing;
 * other values pre-fill it from the USB-connected device, or from the stored serial when no USB
 * device is connected. onKeyUp checks the serial before the password. Each error dialog's OK
 * button sends focus back to the empty field through focusInput, which onResume also uses.
 */
package com.renrito.colorcatch.gui.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.StringChecks;

public class ColorcatchPassRequestActivity extends BaseActivity {

    /**
     * Both fields are bound in onCreate; onResume and onKeyUp read them afterwards.
     */
    public EditText passEditText;
    public EditText serialEditText;

    /**
     * Called from the error dialog's OK button; only the field to refocus is used, the dialog and
     * button index are ignored.
     */
    private void onErrorDialogOk(EditText input, DialogInterface dialog, int arg2) {
        focusInput(input);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, the same result the cancel button gives.
        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title text set next has its "%@" placeholder replaced by the app name.
        setContentView(R.layout.colorcatch_pass_request);
        ((TextView) findViewById(R.id.passRequestTitleTextView)).setText(getString(R.string.colorcatch_manager_pass_req_title).replace("%@", getString(R.string.app_name)));
        int viewType = getIntent().getIntExtra("viewType", 0);
        TextView textView = findViewById(R.id.passMessageTextView);
        // A viewType outside 0 to 3 matches no case and leaves the message view with whatever text
        // the layout gives it.
        switch (viewType) {
            case 0:
                textView.setText(R.string.colorcatch_manager_pass_request_intro);
                break;
            case 1:
                textView.setText(getString(R.string.colorcatch_first_connection_succesfull).replace("%@", getString(R.string.app_name_full)));
                break;
            case 2:
                textView.setText(R.string.colorcatch_manager_pass_failed_user_advise);
                break;
            case 3:
                textView.setText(R.string.main_user_and_pass_request_intro);
                break;
        }
        this.serialEditText = findViewById(R.id.colorcatchSerialEditText);
        if (viewType != 3) {
            // The live serial from the USB device wins over the stored one only while usbConnected
            // is true.
            String str = ColorcatchApplication.getInstance().usbConnected ? ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.getSerial() : ColorcatchApplication.getInstance().applicationState.getColorcatchSN();
            this.serialEditText.setText(str);
        } else {
            // Only viewType 3 enables the field here; for other types it keeps the enabled state
            // from the layout, and onResume uses that state to choose which field gets focus.
            this.serialEditText.setEnabled(true);
        }
        this.passEditText = findViewById(R.id.colorcatchPassEditText);
        ((Button) findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel finishes without touching the stored serial or password.
                ColorcatchPassRequestActivity.this.setResult(Activity.RESULT_CANCELED);
                ColorcatchPassRequestActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return super.onKeyUp(keyCode, event);
        }
        // The serial is checked first, so with both fields empty only the serial error appears;
        // super.onKeyUp still runs after each dialog.
        if (!StringChecks.isNotEmpty(this.serialEditText.getText().toString())) {
            showErrorDialog(R.string.colorcatch_manager_serial_title, getString(R.string.colorcatch_manager_empty_serial), this.serialEditText);
            return super.onKeyUp(keyCode, event);
        } else if (!StringChecks.isNotEmpty(this.passEditText.getText().toString())) {
            showErrorDialog(R.string.colorcatch_manager_pass_title, getString(R.string.colorcatch_manager_empty_pass), this.passEditText);
            return super.onKeyUp(keyCode, event);
        } else {
            // Both values are written and update() is called before setResult, so they are already
            // in applicationState when the caller receives RESULT_OK.
            ColorcatchApplication.getInstance().applicationState.setColorcatchSN(this.serialEditText.getText().toString());
            ColorcatchApplication.getInstance().applicationState.setColorcatchPass(this.passEditText.getText().toString());
            ColorcatchApplication.getInstance().applicationState.update();
            setResult(Activity.RESULT_OK);
            finish();
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        getWindow().setSoftInputMode(2);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers fields findViewById did not find; focus goes to the serial only
        // when it is editable, otherwise straight to the password.
        if (this.serialEditText != null && this.passEditText != null) {
            if (this.serialEditText.isEnabled()) {
                focusInput(this.serialEditText);
            } else {
                focusInput(this.passEditText);
            }
        }
    }

    /**
     * The dialog has a single neutral OK button, and pressing it refocuses the given field.
     */
    public final void showErrorDialog(@StringRes int titleRes, String message, final EditText input) {
        new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents).setTitle(titleRes).setMessage(message).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ColorcatchPassRequestActivity.this.onErrorDialogOk(input, dialog, which);
            }
        }).show();
    }

    /**
     * Changes the window's soft input mode, then moves focus to the field; onPause sets a
     * different mode when the screen is paused.
     */
    public final void focusInput(EditText input) {
        getWindow().setSoftInputMode(4);
        input.requestFocus();
    }
}
