/*
 * Plays a tutorial video bundled as the raw resource tuto_video in a full VideoView with standard
 * media controls. onCreate builds the player, and any exception during setup closes the activity.
 * The activity also finishes when playback completes, when the close image is tapped or when back
 * is pressed. Pause and resume suspend and resume the video.
 */
package com.renrito.colorcatch.gui.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

public class TutorialVideoActivity extends Activity {

	public VideoView videoView;

	public final synchronized void closeActivity() {
		finish();

	}

	public void setupVideo() {

		videoView = this.findViewById(R.id.videoView);
		ImageView close = this.findViewById(R.id.close_video);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the base Activity back handling directly, which finishes the activity
				// without going through this class's onBackPressed override.
				TutorialVideoActivity.super.onBackPressed();
			}
		});
		Context appContext = ColorcatchApplication.getAppContext();
		Resources res = appContext.getResources();

		Uri videoUri = new Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(res.getResourcePackageName(R.raw.tuto_video)).appendPath(res.getResourceTypeName(R.raw.tuto_video))
				.appendPath(res.getResourceEntryName(R.raw.tuto_video)).build();

		videoView.setVideoURI(videoUri);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer paramMediaPlayer) {
                closeActivity();
            }
		});

		videoView.start();
		videoView.requestFocus();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);

		// A missing view or resource during setup ends the activity instead of showing an empty
		// player.
		try {
			setupVideo();
		} catch (Exception e) {
			closeActivity();

		}

	}

	@Override
	public void onDestroy() {
		videoView.stopPlayback();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		videoView.suspend();
		super.onPause();
	}

	@Override
	public void onResume() {
		videoView.resume();
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		this.finish();
	}
};
