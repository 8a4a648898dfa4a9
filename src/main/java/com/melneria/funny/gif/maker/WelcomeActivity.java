/*
 * Start screen that lets the user pick a photo or open the list of saved GIFs. The gallery path
 * checks storage permissions, prepares tempImageFile and launches the system picker with request
 * 1. Its result is copied into that file, and MainActivity starts with the file's path under
 * "ImageUri". The album button asks for write permission and opens CreationsGridLayoutActivity,
 * and an interstitial follows each of these navigations.
 */
package com.melneria.funny.gif.maker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WelcomeActivity extends Activity implements OnClickListener {
	private Intent pickIntent;
	/**
	 * Fixed-name target for the picked image, set by prepareTempFile, so each pick overwrites the
	 * previous one.
	 */
	private File tempImageFile;
	private InterstitialHelper interstitialHelper;

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; a 2500-byte image is written as 1024,
		// 1024 and 452 bytes. Neither stream is closed here, since the caller owns them.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void prepareTempFile() {
		// Create the temp folder and choose external storage if mounted, else
		// internal storage

		String path = Environment.getExternalStorageDirectory().toString();
		File animFolder = new File(path + "/" + getString(R.string.app_name) + "/temp");
		// The temp folder under the external path is created in both cases, before the storage
		// state is checked.
		animFolder.mkdirs();

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempImageFile = new File(path + "/" + getString(R.string.app_name) + "/temp/", "temp_img.jpg");

		} else {
			tempImageFile = new File(getFilesDir(), "temp_img.jpg");
		}

	}

	private void openAppSettings() {

		// Opens this app's system details page, where permissions can be granted by hand;
		// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void requestWriteStoragePermission() {
		// Below API 23 nothing is requested, since permissions are granted at install time. Both
		// branches send the same request with code 114, and the call returns without waiting for
		// the answer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{	int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// The prompt appears again after an earlier denial, when a rationale is due.
			if(permissionCheck != PackageManager.PERMISSION_GRANTED)
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							114);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							114);
				}
			}
		}

	public void pickImage() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);

			// With read access the picker opens at once; the write request is asynchronous and
			// does not hold the picker back.
			if(permissionCheck == PackageManager.PERMISSION_GRANTED)
			{	requestWriteStoragePermission();
				prepareTempFile();
				// Create and start pick intent
				pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, 1);
			} else
				// Explain to the user why the permission is needed.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
					// Without read access no picker opens: the user sees the settings dialog or
					// the system prompt with request 112, and must tap the gallery button again.
					showPermissionDialog();
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							112);
				}
		} else {

			requestWriteStoragePermission();
			prepareTempFile();
			// Create and start pick intent
			pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 1);

		}
	}
	public void showPermissionDialog(){
		final Dialog dialog = new Dialog(this,R.style.alert_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		// Back presses and outside taps do not close it; only its two buttons do.
		dialog.setCancelable(false);

		dialog.findViewById(R.id.btn_permission_dialog_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.findViewById(R.id.btn_permission_dialog_setting).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openAppSettings();
				dialog.cancel();
			}
		});

		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1 is handled here; super still runs for any other OK
		// result.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == 1) {
			try {

				// The picked content is copied to a real file because the editor and cropper take
				// a file path, not a content URI. The field is set again if this activity was
				// recreated while the picker was open.
				if (tempImageFile == null)
					prepareTempFile();
				// Both streams close after the copy, even when it fails. Any failure is logged and
				// shown as a toast instead of opening the editor.
				try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile)) {
					copyStream(inputStream, fileOutputStream);
				}
				Intent mainActivity = new Intent(getBaseContext(), MainActivity.class);
				mainActivity.putExtra("ImageUri", tempImageFile.getPath());
				startActivity(mainActivity);
				interstitialHelper.showInterstitial();

			} catch (Exception e) {
				Log.e("WelcomeActivity", "Error while creating temp file", e);
				Toast.makeText(this, "Error! Image could not be opened!", Toast.LENGTH_LONG).show();

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gallery:

			pickImage();

			break;
		case R.id.btn_album:

			// Asks for write access but opens the list without waiting for the answer. A failed
			// start is ignored, and the interstitial is shown either way.
			requestWriteStoragePermission();
			try{
				Intent creationsIntent = new Intent(getApplicationContext(), CreationsGridLayoutActivity.class);
				startActivity(creationsIntent);
			}catch(Exception ex){

			}
			interstitialHelper.showInterstitial();

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitialHelper = new InterstitialHelper(this);

		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);

	}

}
