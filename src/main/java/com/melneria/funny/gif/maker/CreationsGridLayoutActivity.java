/*
 * Lists the saved GIFs from the app's folder on external storage in a grid. onCreate builds that
 * folder path, gathers the absolute paths ending in ".gif" into gifPaths, and gives that same
 * array to GifGridAdapter. Tapping a cell sends the matching path to ShareActivity under
 * "ImageUri" and closes this screen. The back button only closes it, and both exits then show an
 * interstitial.
 */
package com.melneria.funny.gif.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class CreationsGridLayoutActivity extends Activity implements OnClickListener {
	public static Bitmap sharedBitmap;
	/**
	 * Holds only the .gif paths and is sized to their exact count; grid positions index it
	 * directly.
	 */
	private String[] gifPaths;
	private File[] gifFiles;
	File appDirectory;
	GifGridAdapter gridAdapter;
	private InterstitialHelper interstitialHelper;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			interstitialHelper.showInterstitial();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.my_creations_grid_layout);

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		interstitialHelper = new InterstitialHelper(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		// Any exception thrown during the setup below is caught and dropped, leaving the screen
		// with whatever was set up before it.
		try {

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(CreationsGridLayoutActivity.this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
			} else {
				String path = Environment.getExternalStorageDirectory().toString();
				// MainActivity.saveGif writes into this same folder.
				appDirectory = new File(path + "/" + getString(R.string.app_name));
			}

			// collect the paths of all saved GIFs
			if (appDirectory.isDirectory()) {
				gifFiles = appDirectory.listFiles();
				// Two passes, count then fill, so the array has no empty slots. For example,
				// a.gif, b.jpg and c.gif give a count of 2 and gifPaths {a.gif, c.gif} in
				// listFiles order. The suffix test is case-sensitive, so a name ending in ".GIF"
				// is skipped.
				int count = 0;
				for (int i = 0; i < gifFiles.length; i++) {
					if (gifFiles[i].getAbsolutePath().endsWith(".gif"))
						count++;
				}
				gifPaths = new String[count];
				int index = 0;
				for (int i = 0; i < gifFiles.length; i++) {
					if (gifFiles[i].getAbsolutePath().endsWith(".gif")) {
						gifPaths[index] = gifFiles[i].getAbsolutePath();
						index++;
					}
				}

			}

			GridView gridView = findViewById(R.id.grid_view1);

			gridAdapter = new GifGridAdapter(this, gifPaths);
			gridView.setAdapter(gridAdapter);

			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
					// position is the adapter position, and it is valid here because the adapter
					// was built from this same array.
					shareIntent.putExtra("ImageUri", gifPaths[position]);
					startActivity(shareIntent);
					finish();
					interstitialHelper.showInterstitial();
				}
			});

		} catch (Exception ex) {
		}

	}

}
