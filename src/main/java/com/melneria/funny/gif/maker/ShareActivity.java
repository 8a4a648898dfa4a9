/*
 * onCreate decodes the file named by extra ImageUri into the image view and starts it when the
 * decoder yields an animation. The share button then wraps that same file in an ACTION_SEND
 * chooser. gifFile is set once in onCreate and read by onClick.
 */
package com.melneria.funny.gif.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Plays the GIF whose path comes as extra ImageUri and sends it to another app.
 */
public class ShareActivity extends Activity implements OnClickListener {
	private File gifFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// A missing extra gives a null path, and the File constructor throws NullPointerException
		// on it, so this screen needs the extra.
		gifFile = new File(getIntent().getStringExtra("ImageUri"));
		try {
			Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(gifFile));
			((ImageView) findViewById(R.id.shareImageView)).setImageDrawable(gif);
			if (gif instanceof AnimatedImageDrawable) {
				((AnimatedImageDrawable) gif).start();
			}
		} catch (IOException e) {
			// When decoding fails the view stays empty, but the share button is still wired and
			// sends the path.
			Log.e("ShareActivity", "Cannot show " + gifFile, e);
		}
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/gif");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gifFile));
		startActivity(Intent.createChooser(sendIntent, "Share GIF"));
	}
}
