/*
 * Shows the application's current color sample full screen. The two profile lines come from the
 * first swatch's category and in-app id fields. A tap closes the screen. Leaving it also closes it
 * with RESULT_CANCELED and a close extra, except while a tablet is changing configuration.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

@SuppressLint( "NewApi" )
public class FullScreenColorSampleActivity extends BaseActivity{
	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

		setContentView(R.layout.fullscreen_colorsample);

		ColorcatchApplication application = ColorcatchApplication.getInstance();

		// With no current sample, the activity closes right away.
		if(application.currentColorSample != null){
			TextView textViewColorProfile = findViewById(R.id.textViewRGBProfile);
			TextView textViewLABProfile = findViewById(R.id.textViewCMYKProfile);

			// Both lines are hidden when both fields are empty; otherwise each non-empty field is
			// shown under its own label.
			if(application.currentColorSample.getSwatchAt(1).getCategory().equals("") && application.currentColorSample.getSwatchAt(1).getInappId().equals("")){
				textViewColorProfile.setVisibility(View.GONE);
				textViewLABProfile.setVisibility(View.GONE);
			} else{
				if(!application.currentColorSample.getSwatchAt(1).getCategory().equals("")){
					textViewColorProfile.setText(getString(R.string.colorselect_rgb) + ": " + application.currentColorSample.getSwatchAt(1).getCategory());
				}

				if(!application.currentColorSample.getSwatchAt(1).getInappId().equals("")){
					textViewLABProfile.setText(getString(R.string.colorselect_cmyk) + ": " + application.currentColorSample.getSwatchAt(1).getInappId());
				}
			}

			ColorSampleView colorSampleView = findViewById(R.id.fullScreencolorSampleView);
			colorSampleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down is consumed so the matching up arrives; because this listener consumes
					// down and up, the view's own touch handling does not see those events.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						finish();
						return true;
					}

					return false;
				}
			});

			colorSampleView.setSample(application.currentColorSample);
		} else{
			finish();
		}

    }

	@Override
	public void onStop(){
		super.onStop();

		// On phones it always closes; on tablets it closes unless the stop comes from a
		// configuration change such as rotation.
		if(!getResources().getBoolean(R.bool.is_tablet) || !isChangingConfigurations()){
			Intent ret = new Intent();
			ret.putExtra("close", true);
			setResult(RESULT_CANCELED, ret);
			finish();
		}

	}


}
