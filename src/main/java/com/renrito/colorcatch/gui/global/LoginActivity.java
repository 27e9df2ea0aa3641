/*
 * Logs the user in against a remote check-code service and, on success, opens ColorcatchActivity.
 * Enter runs validateInputs, which either shows a dialog for the empty field or calls
 * attemptLogin. attemptLogin also requires the disclaimer check box when the has_disclaimer
 * resource is true, and the DisclaimerActivity result under request code 1347 ticks or unticks
 * that box. attemptLogin shows progressDialog2 and sends an asynchronous OkHttp request. Its
 * callbacks run off the main thread, so handleLoginResponse and showNetworkError switch to the UI
 * thread, dismiss the dialog and then react. Success stores the login preferences and user type,
 * loads swatches and finishes with RESULT_OK.
 */
package com.renrito.colorcatch.gui.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import java.io.IOException;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.PrefsUtils;
import unnamed.ServiceAvailabilityChecker;
import unnamed.StringChecks;
import unnamed.UrlBuilder;

public class LoginActivity extends BaseActivity {

    public EditText passwordEditText;
    /**
     * Created for each network attempt and dismissed by whichever callback answers; it is null
     * before the first attempt, hence the null checks.
     */
    public LoadingDialog progressDialog2;
    public EditText userNameEditText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the disclaimer screen started from onShowDisclaimer
        if (requestCode == 1347) {
            // The box reflects the latest disclaimer answer: RESULT_OK ticks it, while cancel or
            // Back unticks it even if it was ticked before.
            CheckBox checkBox = findViewById(R.id.disclaimerCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(resultCode == Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the home button both finish with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        this.userNameEditText = findViewById(R.id.userNameEditText);
        this.passwordEditText = findViewById(R.id.passWordEditText);
        TextView loginRequestTextView = findViewById(R.id.loginRequestTextView);
        if (loginRequestTextView != null) {
            loginRequestTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Without a disclaimer, the whole disclaimer row is hidden rather than removed.
        if (getResources().getBoolean(R.bool.has_disclaimer)) {
            ((TextView) findViewById(R.id.showDisclaimerTextView)).setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    LoginActivity.this.onShowDisclaimer(view);
                }
            });
        } else {
            ((LinearLayout) findViewById(R.id.loginDisclaimerLayout)).setVisibility(View.GONE);
        }
    }

    private void onShowDisclaimer(View view) {
        // 1347 is the request code that onActivityResult matches to update the check box.
        startActivityForResult(new Intent(this, DisclaimerActivity.class), 1347);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter triggers validation, and the key is passed to super either way.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            validateInputs();
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void validateInputs() {
        // A null Editable skips validation entirely. The user name is checked before the password,
        // so with both empty only the code error shows.
        if (!(this.userNameEditText.getText() == null || this.passwordEditText.getText() == null)) {
            String codeInput = this.userNameEditText.getText().toString();
            String passwordInput = this.passwordEditText.getText().toString();
            if (StringChecks.areNotEmpty(codeInput, passwordInput)) {
                attemptLogin();
            } else if (StringChecks.isEmpty(codeInput)) {
                showErrorDialogById(R.string.login_page_login_error, R.string.login_page_empty_code, this.userNameEditText);
            } else if (StringChecks.isEmpty(passwordInput)) {
                showErrorDialogById(R.string.login_page_login_error, R.string.login_page_empty_pass, this.passwordEditText);
            }
        }
    }

    public final void clearFields() {
        this.userNameEditText.setText("");
        this.passwordEditText.setText("");
    }

    /**
     * Clears both fields and sends focus back to the user name.
     */
    public final void showErrorAndClear(@StringRes int titleResId, @StringRes int messageResId) {
        clearFields();
        showErrorDialogById(titleResId, messageResId, this.userNameEditText);
    }

    public final void showErrorDialogById(int titleResId, int messageResId, EditText focusField) {
        showErrorDialog(titleResId, getString(messageResId), focusField);
    }

    public final void showErrorDialog(@StringRes int titleRes, String message, final EditText input) {
        // The warning dialog's positive button refocuses the given field.
        new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents).setTitle(titleRes).setIcon(R.drawable.ic_action_warning).setMessage(message).setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                onErrorDialogOk(input, dialogInterface, i);
            }
        }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                onDialogCancel(dialogInterface, i);
            }
        }).show();
    }

    public final void focusField(EditText field) {
        getWindow().setSoftInputMode(4);
        field.requestFocus();
    }

    private void onErrorDialogOk(EditText focusField, DialogInterface dialogInterface, int buttonId) {
        focusField(focusField);
    }

    /**
     * Does nothing, so the neutral cancel button only closes the dialog.
     */
    public static void onDialogCancel(DialogInterface dialogInterface, int buttonId) {
    }

    @Override
    public void onResume() {
        // Focus and the keyboard setting are applied before super.onResume on every return to the
        // screen.
        focusField(this.userNameEditText);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, but only home closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return true;
    }

    public final void attemptLogin() {
        // The check box is looked up before the has_disclaimer flag is read, so the layout must
        // contain it even when its row is hidden; with the flag on and the box unticked, no
        // request is sent.
        if (!((CheckBox) findViewById(R.id.disclaimerCheckBox)).isChecked() && getResources().getBoolean(R.bool.has_disclaimer)) {
            showErrorDialogById(R.string.disclaimer, R.string.disclaimer_must_accept, this.userNameEditText);
            return;
        }
        String codeInput = this.userNameEditText.getText().toString();
        String passwordInput = this.passwordEditText.getText().toString();
        String deviceKey = StringChecks.getDeviceId(this);
        StringBuilder sb3 = new StringBuilder();
        sb3.append("***** Device uuid key is : ");
        sb3.append(deviceKey);
        Logger.log(3, "LoginActivity", sb3.toString());
        // With networking unavailable, the method ends here without a dialog or a request.
        if (ServiceAvailabilityChecker.checkNetworkEnabled(this)) {
            this.progressDialog2 = LoadingDialog.create(this, null, null, true, false, null);
            String urlToLoad = UrlBuilder.buildCheckCodeUrl(this, codeInput, passwordInput, deviceKey);
            StringBuilder sb4 = new StringBuilder();
            sb4.append("URL to load = ");
            int queryStart = urlToLoad.indexOf('?');
            // Only the part before the first '?' is logged, so "host/check?a=1" appears as
            // "host/check".
            sb4.append(queryStart >= 0 ? urlToLoad.substring(0, queryStart) : urlToLoad);
            Logger.log(false, 3, "LoginActivity", sb4.toString());
            // enqueue returns at once; the callbacks run on an OkHttp worker thread, which is why
            // both handlers post to the UI thread.
            new OkHttpClient().newCall(new Request.Builder().url(urlToLoad).build()).enqueue(new Callback() {

                @Override
                public void onResponse(Call httpcall, Response response) throws IOException {
                    // The body is read into a string here, off the main thread, before being
                    // handed to the UI thread.
                    LoginActivity.this.handleLoginResponse(response.body().string());
                }

                @Override
                public void onFailure(Call httpcall, IOException e) {
                    LoginActivity.this.showNetworkError(9);
                }
            });
        }
    }

    public final void showNetworkError(int errorMessageId) {
        // Dismissing the dialog and showing a new one touch views, so both run through
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (LoginActivity.this.progressDialog2 != null) {
                    LoginActivity.this.progressDialog2.dismiss();
                }
                LoginActivity.this.showErrorDialog(R.string.login_page_network_error, LoginActivity.this.getString(R.string.login_page_error_occured), LoginActivity.this.userNameEditText);
            }
        });
    }

    public final void handleLoginResponse(final String response) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (LoginActivity.this.progressDialog2 != null) {
                    LoginActivity.this.progressDialog2.dismiss();
                }
                // The server answers "Error:<status>[:<user type>]"
                String connectionReturn = response.trim();
                // "Error:00:1" splits into "Error", "00" and "1", giving status "00" and user type
                // "1". "Error:" alone splits into one part, leaves the status empty and falls
                // through to the generic error with the raw reply.
                if (connectionReturn.startsWith("Error:")) {
                    String[] parts = connectionReturn.split(":");
                    String statusCode = parts.length > 1 ? parts[1] : "";
                    String userType = parts.length > 2 ? parts[2] : "";
                    if (statusCode.equals("00")) {
                        PrefsUtils.putBoolean("loginStatus", true);
                        // The login code stores the typed user name and the current time in
                        // milliseconds, joined by a dash.
                        PrefsUtils.putString("loginCode", LoginActivity.this.userNameEditText.getText().toString() + "-" + System.currentTimeMillis());
                        if (StringChecks.isNotEmpty(userType)) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("User type is ");
                            sb2.append(userType);
                            Logger.log(2, "LoginActivity", sb2.toString());
                            // A user type of "1" passes true to setUserType and any other
                            // non-empty value passes false; an absent type skips the call.
                            ColorcatchApplication.getInstance().appInstaller.setUserType(LoginActivity.this.getResources(), "1".equals(userType));
                        }
                        ColorcatchApplication.getInstance().loadSwatches();
                        // ColorcatchActivity is started before this screen finishes with
                        // RESULT_OK.
                        Intent intent = new Intent(LoginActivity.this.getApplicationContext(), ColorcatchActivity.class);
                        LoginActivity.this.startActivity(intent);
                        LoginActivity.this.setResult(Activity.RESULT_OK);
                        LoginActivity.this.finish();
                    } else if (statusCode.equals("01")) {
                        // A "01" reply clears only the password so the user name can be retried,
                        // whereas "03" and a status ending in "02" clear both fields.
                        LoginActivity.this.passwordEditText.setText("");
                        LoginActivity.this.showErrorDialogById(R.string.login_page_no_corresponding, R.string.login_page_please_retry, LoginActivity.this.userNameEditText);
                    } else if (statusCode.endsWith("02")) {
                        LoginActivity.this.showErrorAndClear(R.string.login_page_max_devices, R.string.login_page_max_devices_message);
                    } else if (statusCode.equals("03")) {
                        LoginActivity.this.showErrorAndClear(R.string.login_page_login_error, R.string.login_page_no_corresponding);
                    } else {
                        // Unknown statuses clear both fields and append the trimmed server reply
                        // to the message.
                        LoginActivity.this.clearFields();
                        LoginActivity.this.showErrorDialog(R.string.login_page_login_error, LoginActivity.this.getString(R.string.login_page_error_occured) + " " + connectionReturn, LoginActivity.this.userNameEditText);
                    }
                } else {
                    // A reply that does not start with "Error:" is treated as a failed connection
                    // and clears both fields.
                    LoginActivity.this.showErrorAndClear(R.string.login_page_network_error, R.string.login_page_error_occured);
                }
            }
        });
    }
}
