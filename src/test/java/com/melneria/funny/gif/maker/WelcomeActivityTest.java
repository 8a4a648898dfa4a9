/*
 * Starts WelcomeActivity from the launcher intent and checks the home buttons and the storage
 * permission paths. With read permission, the gallery pick is copied and the editor opened.
 * Without it, the app either shows a rationale dialog that leads to the app's settings or requests
 * the permission. The album button asks for write permission.
 */
package com.melneria.funny.gif.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;


import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private WelcomeActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher is not WelcomeActivity, before any view is checked.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
	}

	@Test
	public void launcherShowsHomeScreen() {
		WelcomeActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_album).getVisibility());
	}

	@Test
	public void galleryCopiesPickedImageAndOpensEditor() throws Exception {
		// Granting read permission up front takes the branch that opens the picker directly.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		WelcomeActivity activity = start();
		activity.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		File picked = new File(app.getCacheDir(), "picked.jpg");
		// Four arbitrary bytes, not a real image: the test checks only that the pick is copied
		// byte for byte and that the copy's path goes to the editor.
		Files.write(picked.toPath(), new byte[] { 1, 2, 3, 4 });
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent editor = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		byte[] copied = Files.readAllBytes(new File(editor.getStringExtra("ImageUri")).toPath());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, copied);
	}

	@Test
	public void deniedWithRationaleShowsDialogWhoseSettingsOpensAppDetails() {
		// With the rationale flag set and the permission not granted, the gallery button shows the
		// app's own dialog instead of asking.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.READ_EXTERNAL_STORAGE, true);
		WelcomeActivity activity = start();
		activity.findViewById(R.id.btn_gallery).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_permission_dialog_setting).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings intent names this package as package:<name>, and the dialog must be closed
		// once it is sent.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deniedWithoutRationaleRequestsReadPermission() {
		WelcomeActivity activity = start();
		activity.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request codes are checked exactly: 112 for read here, 114 for write below.
		assertEquals(112, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);
	}

	@Test
	public void writeDeniedOnceIsAskedForAgain() {
		// Even when a rationale would be shown for write, the album button asks again directly,
		// unlike the gallery's read path.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		WelcomeActivity activity = start();
		activity.findViewById(R.id.btn_album).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(114, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
	}
}
