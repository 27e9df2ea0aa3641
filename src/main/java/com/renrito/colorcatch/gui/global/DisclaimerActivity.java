/*
 * Shows the legal disclaimer and records acceptance in the "disclaimerAcceptStatus" preference. A
 * boolean resource picks one of two layouts: a web page with an accept switch, or HTML text with
 * accept and refuse labels. Acceptance in either layout stores the preference and finishes.
 * Refusal, Back and unchecking the switch never store it. LoginActivity starts this screen for a
 * result and reads RESULT_OK as acceptance.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Locale;

import unnamed.ColorScale;
import unnamed.FileUtils;
import unnamed.PrefsUtils;

public class DisclaimerActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // Back always answers RESULT_CANCELED and leaves any stored acceptance as it was.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.color_design_type)) {
            // The page depends on the default locale's language: with "fr",
            // "about/disclaimer_fr.html" is loaded if that asset exists, otherwise the plain
            // disclaimer.html.
            setContentView(R.layout.la_nail_legal_info);
            // Prefer the localized disclaimer page when the asset exists
            ((WebView) findViewById(R.id.laNailWebView)).loadUrl(FileUtils.assetExists("about/disclaimer_" + Locale.getDefault().getLanguage() + ".html") ? "file:///android_asset/about/disclaimer_" + Locale.getDefault().getLanguage() + ".html" : "file:///android_asset/about/disclaimer.html");
            ((SwitchMaterial) findViewById(R.id.switchAccept)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the switch does nothing, so the screen only closes once the
                    // switch is turned on.
                    if (isChecked) {
                        PrefsUtils.putBoolean("disclaimerAcceptStatus", true);
                        // Opened for a result (the login's check box), the result answers it
                        if (getCallingActivity() != null) {
                            DisclaimerActivity.this.setResult(RESULT_OK);
                        } else {
                            // When no caller is waiting for a result, accepting moves on to
                            // ColorcatchActivity instead.
                            Intent intent = new Intent(DisclaimerActivity.this, ColorcatchActivity.class);
                            DisclaimerActivity.this.startActivity(intent);
                        }
                        DisclaimerActivity.this.finish();
                    }
                }
            });
            // Returning here keeps the second layout's setup from running over the web layout.
            return;
        }
        setContentView(R.layout.amefird_legal_info);
        TextView titleView = findViewById(R.id.titleTextView);
        TextView textView = findViewById(R.id.legal_info);
        TextView textView2 = findViewById(R.id.acceptTextView);
        TextView textView3 = findViewById(R.id.refuseTextView);
        ImageView companyLogoImageView = findViewById(R.id.companyLogoImageView);
        titleView.setText(R.string.disclaimer);
        // The text appearance is applied first; the disclaimer is then built from two HTML
        // strings, the title followed by the body.
        ColorScale.applyTextAppearance(this, textView, android.R.style.TextAppearance_Material_Medium);
        textView.setText(ColorScale.fromHtml(getString(R.string.disclaimer_title_html) + getString(R.string.disclaimer_text_html)));
        textView2.setVisibility(View.VISIBLE);
        textView3.setVisibility(View.VISIBLE);
        companyLogoImageView.setVisibility(View.VISIBLE);
        textView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PrefsUtils.putBoolean("disclaimerAcceptStatus", true);
                DisclaimerActivity.this.setResult(RESULT_OK);
                DisclaimerActivity.this.finish();
            }
        });
        // Refusing only reports RESULT_CANCELED and finishes; unlike accept, it never writes the
        // preference.
        textView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DisclaimerActivity.this.setResult(RESULT_CANCELED);
                DisclaimerActivity.this.finish();
            }
        });
    }
}
