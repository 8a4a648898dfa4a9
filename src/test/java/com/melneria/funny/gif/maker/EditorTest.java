/*
 * Drives the editor under Robolectric, where no started activity runs on its own. startEditor
 * writes a blue 200x100 PNG and opens MainActivity on it. Each test builds the activities
 * MainActivity starts from their recorded intents and hands their results back by hand. The tests
 * cover the crop and cut chain, the frame picker, the text dialog with stickers, the seek bar, and
 * dragging the face.
 */
package com.melneria.funny.gif.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melneria.funny.gif.maker.cutpaint.CutPaint;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * Writes a solid-colour PNG of the given size to the app's cache folder; the other test class
	 * uses it too.
	 */
	static File writeImage(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static MainActivity startEditor() throws Exception {
		// MainActivity starts the crop screen for a result right away, which is why every test
		// first takes or skips that started intent.
		Intent intent = new Intent().putExtra("ImageUri", writeImage("photo.png", 200, 100, Color.BLUE).getPath());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One pointer event at view-local x, y, with down time and event time both now; the view's
		// own touch listener gets it as it would a real touch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Hands the result of {@code done}, started by {@code request}, back to the activity that asked. */
	static void handBack(ShadowActivity from, Intent request, Activity done) {
		// Checks that the built activity is the one asked for and that it finished, so a missing
		// finish() fails here rather than passing on a stale result.
		assertEquals(request.getComponent().getClassName(), done.getClass().getName());
		assertTrue(done.isFinishing());
		ShadowActivity shadow = shadowOf(done);
		from.receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void cropThenCutGivesFaceTransparentOutsideTheOutline() throws Exception {
		MainActivity main = startEditor();
		ShadowActivity editor = shadowOf(main);
		Intent crop = editor.getNextStartedActivityForResult().intent;
		// The crop runs for real in the library's activity; handing its result back makes
		// MainActivity start CutPaint next.
		handBack(editor, crop, Robolectric.buildActivity(CropImage.class, crop).setup().get());
		Intent cutIntent = editor.getNextStartedActivityForResult().intent;
		CutPaint cut = Robolectric.buildActivity(CutPaint.class, cutIntent).setup().get();
		// The square crop of the 200x100 photo is 100x100: trace the square 25..75 of it, then Done.
		ImageView traceView = cut.findViewById(R.id.cutImageView);
		// Corners in image pixels are mapped forward to view coordinates, which CutPaint maps
		// back, so the trace lands on 25..75 whatever the view's scale.
		float[] corners = { 25, 25, 75, 25, 75, 75, 25, 75 };
		traceView.getImageMatrix().mapPoints(corners);
		touch(traceView, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
		for (int i = 2; i < 8; i += 2) {
			touch(traceView, MotionEvent.ACTION_MOVE, corners[i], corners[i + 1]);
		}
		// The up event repeats the last corner and adds a zero-length segment; closing the path at
		// Done supplies the fourth side.
		touch(traceView, MotionEvent.ACTION_UP, corners[6], corners[7]);
		cut.findViewById(R.id.btn_cut_done).performClick();
		handBack(editor, cutIntent, cut);

		Bitmap face = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.faceIv)).getDrawable()).getBitmap();
		assertEquals(100, face.getWidth());
		assertEquals(100, face.getHeight());
		// (10,50) lies left of the square and (90,90) below and right of it, so both are
		// transparent; (50,50) is inside and keeps the photo's blue.
		assertEquals(0, Color.alpha(face.getPixel(10, 50)));
		assertEquals(0, Color.alpha(face.getPixel(90, 90)));
		int inside = face.getPixel(50, 50);
		assertEquals(255, Color.alpha(inside));
		assertTrue(Color.blue(inside) > 200 && Color.red(inside) < 50);
	}

	/** The colour that the drawable shows at its centre. */
	private static int centre(Drawable drawable) {
		// Renders at the drawable's own size, so the centre pixel is its own and not a scaled
		// blend; createBitmap throws if either size is not positive.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void chosenFrameComesBackAndPlaysBehindTheFace() throws Exception {
		MainActivity main = startEditor();
		ShadowActivity editor = shadowOf(main);
		// Skips the crop request made at start, so the next started intent is the frame grid's.
		editor.getNextStartedActivityForResult();
		main.findViewById(R.id.btn_anim).performClick();
		Intent gridIntent = editor.getNextStartedActivityForResult().intent;
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, gridIntent).setup().get();
		// The grid is the content view and has no id, so it is found as the first child of the
		// content frame.
		GridView gridView = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
		// Pixel (5, 5) of frame_6 stands for that frame; it is compared with cell 5, the sixth
		// entry of frameIds, and later with the main screen's animation.
		int frameSix = BitmapFactory.decodeResource(main.getResources(), R.drawable.frame_6).getPixel(5, 5);
		assertEquals(frameSix, centre(((ImageView) gridView.getAdapter().getView(5, null, gridView)).getDrawable()));
		gridView.performItemClick(null, 5, 5);
		handBack(editor, gridIntent, grid);
		assertEquals(5, shadowOf(grid).getResultIntent().getIntExtra("result", -1));
		assertEquals(frameSix, centre(((ImageView) main.findViewById(R.id.gif_imageView)).getDrawable()));
	}

	@Test
	public void stickerGoesIntoTextDoneShowsItOnTheStripCancelLeavesIt() throws Exception {
		MainActivity main = startEditor();
		main.findViewById(R.id.btn_text_strip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText editText = dialog.findViewById(R.id.editText);
		// The cursor goes after "Hi ", so the sticker is inserted at index 3.
		editText.setText("Hi ");
		editText.setSelection(3);
		Gallery gallery = dialog.findViewById(R.id.emojiGallery);
		assertEquals(MainActivity.stickerIds.length, gallery.getCount());
		gallery.performItemClick(null, 2, 2);
		dialog.findViewById(R.id.btn_edittext_done).performClick();
		TextView strip = main.findViewById(R.id.textView);
		// The sticker goes in as one "." character carrying an ImageSpan, so the text reads "Hi ."
		// and exactly one span lies in 0..4.
		assertEquals("Hi .", strip.getText().toString());
		ImageSpan[] stickers = ((Spanned) strip.getText()).getSpans(0, 4, ImageSpan.class);
		assertEquals(1, stickers.length);
		int stickerThree = BitmapFactory.decodeResource(main.getResources(), R.drawable.stickers_3).getPixel(24, 24);
		assertEquals(stickerThree, centre(stickers[0].getDrawable()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.stripLayout).getVisibility());

		// Tapping the strip reopens the dialog; Cancel must close it without copying "Other" onto
		// the strip.
		strip.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("Other");
		dialog.findViewById(R.id.btn_edittext_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Hi .", strip.getText().toString());
	}

	@Test
	public void seekBarLiftsTheStripAndOneFingerDragsTheFace() throws Exception {
		MainActivity main = startEditor();
		((SeekBar) main.findViewById(R.id.seekbar)).setProgress(50);
		// At progress 50 the expected bottom padding is half the screen width: 1080 pixels give
		// 540.
		int screenWidth = main.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screenWidth / 2, main.findViewById(R.id.outerStripLayout).getPaddingBottom());

		ImageView face = main.findViewById(R.id.faceIv);
		// The 50x50 bitmap gives the view content to move; a drag from (10,10) to (40,30) must
		// shift its image matrix by exactly (30,20), the finger's travel.
		face.setImageBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		touch(face, MotionEvent.ACTION_DOWN, 10, 10);
		touch(face, MotionEvent.ACTION_MOVE, 40, 30);
		touch(face, MotionEvent.ACTION_UP, 40, 30);
		float[] values = new float[9];
		face.getImageMatrix().getValues(values);
		assertEquals(30, values[Matrix.MTRANS_X], 0.01);
		assertEquals(20, values[Matrix.MTRANS_Y], 0.01);
	}
}
