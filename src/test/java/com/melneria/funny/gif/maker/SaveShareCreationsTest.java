/*
 * Covers the end of the flow with a mounted fake external card: saving the edited screen as a GIF
 * in the app folder, the share screen, and the grid of saved creations. writeGif makes a small
 * two-frame GIF with GifEncoder, so the share and grid tests do not depend on the editor.
 */
package com.melneria.funny.gif.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimatedImageDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareCreationsTest {
	private File appFolder;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The expected save folder at the card's root; tests create it, or put a plain file in its
		// place, before starting.
		appFolder = new File(Environment.getExternalStorageDirectory(), "Funny GIF Maker");
	}

	private File writeGif(String name) throws Exception {
		GifEncoder encoder = new GifEncoder();
		File file = new File(appFolder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			encoder.start(out);
			// Two solid 8x8 frames, red then green, with no delay or repeat set; finish returns
			// true only if a frame started the encoder.
			for (int color : new int[] { Color.RED, Color.GREEN }) {
				Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
				frame.eraseColor(color);
				encoder.addFrame(frame);
			}
			assertTrue(encoder.finish());
		}
		return file;
	}

	@Test
	public void saveWritesLoopingGifOfTheSquareAndOpensShare() throws Exception {
		MainActivity main = EditorTest.startEditor();
		ShadowActivity editor = shadowOf(main);
		int screenWidth = main.getResources().getDisplayMetrics().widthPixels;
		String face = EditorTest.writeImage("face.png", screenWidth, screenWidth, Color.MAGENTA).getPath();
		// The face comes as if cropped, then cut.
		editor.receiveResult(editor.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("image-path", face));
		// The first result sends the square as image-path and this one as ImageUri; both point at
		// the same magenta file.
		editor.receiveResult(editor.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("ImageUri", face));
		main.findViewById(R.id.btn_text_strip).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Hi");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_edittext_done).performClick();

		// Save shows a dialog while it works; advancing the main looper's clock by two seconds
		// lets any posted or delayed steps run before the checks.
		main.findViewById(R.id.btn_save).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent share = editor.getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		File gif = new File(share.getStringExtra("ImageUri"));
		assertEquals(appFolder, gif.getParentFile());
		assertTrue(gif.getName().matches("\\d{14}\\.gif"));
		byte[] bytes = Files.readAllBytes(gif.toPath());
		// The GIF logical screen width and height are little-endian 16-bit values in bytes 6..9; a
		// 1080-pixel screen must give 540 for both, half the square.
		assertEquals(screenWidth / 2, (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8);
		assertEquals(screenWidth / 2, (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8);
		// Counts Graphic Control Extension blocks (0x21 0xF9 with block size 4), one per frame;
		// image data could match too, and the check allows 15 to 17.
		int frames = 0;
		for (int i = 0; i + 2 < bytes.length; i++) {
			if (bytes[i] == 0x21 && bytes[i + 1] == (byte) 0xf9 && bytes[i + 2] == 4) {
				frames++;
			}
		}
		assertTrue("frames: " + frames, frames >= 15 && frames <= 17);
		Bitmap first = BitmapFactory.decodeFile(gif.getPath());
		// Decoding gives the first frame; the centre of the half-size square must be the face's
		// magenta.
		int centre = first.getPixel(screenWidth / 4, screenWidth / 4);
		assertTrue(Color.red(centre) > 200 && Color.blue(centre) > 200 && Color.green(centre) < 60);
		// Two pixels from the left and three above the bottom edge, a green value over 150 is
		// taken as the text strip drawn into the frame.
		assertTrue("the strip is in the frame", Color.green(first.getPixel(2, screenWidth / 2 - 3)) > 150);
	}

	@Test
	public void saveThatCannotWriteSaysSoAndStaysInEditor() throws Exception {
		// A plain file where the folder should be means the folder cannot be created there, so the
		// save must fail.
		appFolder.createNewFile();
		MainActivity main = EditorTest.startEditor();
		// Drops the crop request made at start, so the null below proves Save started nothing.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Error! GIF not saved!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void shareShowsTheGifPlayingAndSendsIt() throws Exception {
		appFolder.mkdirs();
		File gif = writeGif("shared.gif");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("ImageUri", gif.getPath())).setup().get();
		ImageView shown = share.findViewById(R.id.shareImageView);
		// The decoder gives an AnimatedImageDrawable, which the activity must have started.
		assertTrue(((AnimatedImageDrawable) shown.getDrawable()).isRunning());

		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/gif", send.getType());
		assertEquals(Uri.fromFile(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void myCreationsListsTheGifsAndTapOpensShare() throws Exception {
		appFolder.mkdirs();
		writeGif("a.gif");
		writeGif("b.gif");
		// A non-GIF file in the folder must not be listed, which is why the count is 2.
		new File(appFolder, "notes.txt").createNewFile();
		CreationsGridLayoutActivity creations = Robolectric.buildActivity(CreationsGridLayoutActivity.class).setup().get();
		GridView grid = creations.findViewById(R.id.grid_view1);
		assertEquals(2, grid.getCount());
		String[] listed = { (String) grid.getItemAtPosition(0), (String) grid.getItemAtPosition(1) };
		// The listing order is not guaranteed, so the paths are compared after sorting.
		java.util.Arrays.sort(listed);
		assertArrayEquals(new String[] { new File(appFolder, "a.gif").getPath(), new File(appFolder, "b.gif").getPath() }, listed);

		grid.performItemClick(null, 1, 1);
		Intent share = shadowOf(creations).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(grid.getItemAtPosition(1), share.getStringExtra("ImageUri"));
	}

	@Test
	public void myCreationsWithoutCardSaysSoAndWithoutFolderIsEmpty() {
		// With the card mounted but no app folder, the grid is empty instead of failing.
		CreationsGridLayoutActivity creations = Robolectric.buildActivity(CreationsGridLayoutActivity.class).setup().get();
		assertEquals(0, ((GridView) creations.findViewById(R.id.grid_view1)).getCount());

		// A removed card makes the screen show a toast when it is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(CreationsGridLayoutActivity.class).setup();
		assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
	}
}
