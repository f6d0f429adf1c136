/*
 * Plays the path or address in the vidioPath extra in a VideoView with media controls. The
 * progress bar stays up until the player is prepared; then the listener hides it and starts
 * playback.
 */
package com.unicom.xfgc;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.unicom.mhjy.R;

/**
 * Plays the video at the extra vidioPath; the bar shows until it is ready.
 */
public class VideoViewBuffer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobuffer);
		final ProgressBar probar = findViewById(R.id.probar);
		VideoView videoView = findViewById(R.id.buffer);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				probar.setVisibility(View.GONE);
				mp.start();
			}
		});
		// The prepared listener is registered before the path is set, so it is in place when
		// preparation ends.
		videoView.setVideoPath(getIntent().getStringExtra("vidioPath"));
		videoView.requestFocus();
	}
}
