/*
 * Editor that turns a picked photo into a short animated GIF. onCreate sizes mainLayout to a
 * screenWidth square and launches the cropper straight away. The crop result goes to CutPaint,
 * whose output is decoded into faceImageView, which the user can drag, pinch-zoom and rotate.
 * Other controls choose a frame from GridLayoutActivity, add a text strip with inline stickers,
 * and move the strip with a seek bar. Saving snapshots mainLayout on a 100 ms timer into
 * frameBitmaps, encodes them with GifEncoder into a timestamped file, and opens ShareActivity with
 * its path.
 */
package com.melneria.funny.gif.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.c_2;
import com.melneria.funny.gif.maker.cutpaint.CutPaint;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity implements OnClickListener, OnTouchListener, OnItemClickListener, OnSeekBarChangeListener {
	private String selectedImagePath;
	private Matrix savedMatrix = new Matrix();
	private Matrix imageMatrix = new Matrix();
	/**
	 * captureFrames fills this list, and saveGif consumes the snapshots and recycles them.
	 */
	ArrayList<Bitmap> frameBitmaps = new ArrayList<Bitmap>();
	private Intent gridIntent;
	private String imageUri;
	private ImageView faceImageView;
	private ImageView gifImageView;
	private RelativeLayout mainLayout;
	private Display display;
	/**
	 * screenWidth is the side of the square mainLayout and also sets the thumbnail size and the
	 * strip padding scale.
	 */
	private int screenWidth;
	private int screenHeight;
	private Point screenSize;
	private RelativeLayout stripLayout;

	/**
	 * Indexed by the "result" int that GridLayoutActivity returns for request 3; it has 27
	 * entries, indices 0 to 26.
	 */
	static Integer[] frameIds = { R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4,
			R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8, R.drawable.frame_9, R.drawable.frame_10,
			R.drawable.frame_11, R.drawable.frame_12, R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15,
			R.drawable.frame_16, R.drawable.frame_17, R.drawable.frame_18, R.drawable.frame_19, R.drawable.frame_20,
			R.drawable.frame_21, R.drawable.frame_22, R.drawable.frame_23, R.drawable.frame_24, R.drawable.frame_25,
			R.drawable.frame_26, R.drawable.frame_27 };
	/**
	 * Indexed directly by the emoji gallery position in onItemClick, so the gallery items must
	 * follow this order.
	 */
	static Integer[] stickerIds = { R.drawable.stickers_1, R.drawable.stickers_2, R.drawable.stickers_3, R.drawable.stickers_4,
			R.drawable.stickers_5, R.drawable.stickers_6, R.drawable.stickers_7, R.drawable.stickers_8, R.drawable.stickers_9,
			R.drawable.stickers_10, R.drawable.stickers_11, R.drawable.stickers_12, R.drawable.stickers_13, R.drawable.stickers_14,
			R.drawable.stickers_15, R.drawable.stickers_16, R.drawable.stickers_17, R.drawable.stickers_18,
			R.drawable.stickers_20, R.drawable.stickers_21, R.drawable.stickers_22,
			R.drawable.stickers_23, R.drawable.stickers_24, R.drawable.stickers_25, R.drawable.stickers_26, R.drawable.stickers_27,
			R.drawable.stickers_28 };
	private TextView processingText;
	float downX = 0.0f, downY = 0.0f, upX = 0, upY = 0;
	private Dialog editTextDialog;
	private EditText editText = null;
	private Dialog progressDialog;
	private TextView stripText = null;
	private Gallery emojiGallery;
	private InterstitialHelper interstitialHelper;

	private Bitmap squareThumbnail(Bitmap drawingCache) {

		// Copies the drawing cache into a new ARGB_8888 bitmap, so the frame outlives the cache
		// that is freed after each tick. extractThumbnail then scales and center-crops it to a
		// square of half the screen width; a 1080 px wide screen gives 540 x 540 frames.
		Bitmap b = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Matrix m = new Matrix();
		Paint paint = new Paint();
		c.drawBitmap(drawingCache, m, paint);

		return ThumbnailUtils.extractThumbnail(b, screenWidth / 2, screenWidth / 2);

	}

	/** inserts image span **/

	private void insertStickerSpan(Drawable drawable) {
		// Bounds are half the intrinsic size, so a 128 x 128 sticker is drawn at 64 x 64.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
		int start = editText.getSelectionStart();
		String dot = ".";
		// A one-character placeholder goes in at the caret, and the caret then sits just past it.
		// The range end - 1 to end therefore covers exactly that character for the ImageSpan.
		editText.getText().insert(start, dot);
		int end = editText.getSelectionStart();
		SpannableStringBuilder builder = new SpannableStringBuilder(editText.getText());
		builder.setSpan(new ImageSpan(drawable), end - dot.length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setText(builder);
		// Puts the caret back after the sticker once the text has been replaced.
		editText.setSelection(end);
	}

	// Image cropper

	private void cropImage(String imagePath) {
		Intent cropIntent = new Intent(this, CropImage.class);

		// Asks for a square crop with aspect 3:3 and scaling on; the result comes back under
		// request code 2 with the file in "image-path".
		cropIntent.putExtra("image-path", imagePath);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("aspectX", 3);
		cropIntent.putExtra("aspectY", 3);

		startActivityForResult(cropIntent, 2);

	}

	// Dialogs

	private void showEditTextDialog() {
		editTextDialog = new Dialog(MainActivity.this);
		editTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editTextDialog.setContentView(R.layout.edit_text_dialog);
		editTextDialog.findViewById(R.id.btn_edittext_done).setOnClickListener(this);
		editTextDialog.findViewById(R.id.btn_edittext_cancel).setOnClickListener(this);
		editText = editTextDialog.findViewById(R.id.editText);
		emojiGallery = editTextDialog.findViewById(R.id.emojiGallery);
		// Taps in the gallery reach this activity's onItemClick, which inserts the sticker into
		// editText.
		emojiGallery.setAdapter(new EmojiAdapter(this));
		emojiGallery.setOnItemClickListener(this);
		editTextDialog.show();

	}

	private void showProgressDialog() {
		progressDialog = new Dialog(MainActivity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cannot be cancelled, so it stays up until saveGif dismisses it on the success path or on
		// the write-failure path.
		progressDialog.setCancelable(false);
		progressDialog.setContentView(R.layout.dialog);
		processingText = progressDialog.findViewById(R.id.textDialog);
		progressDialog.show();
	}

	// Save image

	public void saveGif() {
		ByteArrayOutputStream outGifStream = new ByteArrayOutputStream();
		GifEncoder gEncoder = new GifEncoder();
		gEncoder.setDelay(100);
		gEncoder.setRepeat(0);
		gEncoder.start(outGifStream);
		int imageCount = frameBitmaps.size();
		// Frames are added in capture order. Each bitmap is recycled right after it is handed to
		// the encoder, so only recycled bitmaps remain in frameBitmaps.
		for (int i = 0; i < imageCount; i++) {
			gEncoder.addFrame(frameBitmaps.get(i));
			frameBitmaps.get(i).recycle();

		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name is a 14-digit timestamp with one-second resolution. A save in the same second
		// reuses the name, and FileOutputStream replaces that file.
		String date = dateFormat.format(new Date());
		gEncoder.finish();
		String path = Environment.getExternalStorageDirectory().toString();

		// The app folder is made if missing. If the write fails, the editor stays open with a toast
		// and its frames are dropped, so a new save captures afresh.
		File file = new File(path + "/" + getString(R.string.app_name) + "/", date + ".gif");
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(outGifStream.toByteArray());
		} catch (IOException e) {
			frameBitmaps.clear();
			progressDialog.dismiss();
			Toast.makeText(this, "Error! GIF not saved!", Toast.LENGTH_LONG).show();
			return;
		}

		try {

			// Asks the media scanner to index the new file; the completion callback does nothing
			// and any exception is ignored.
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

						}
					});
		} catch (Exception ex) {

		}
		progressDialog.dismiss();

		Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
		shareIntent.putExtra("ImageUri", file.getAbsolutePath());
		startActivity(shareIntent);
		finish();
		interstitialHelper.showInterstitial();

	}

	// Captures 16 snapshots of the layout, then encodes them when the timer ends
	protected void captureFrames() {

		// Ticks every 100 ms for 1600 ms on the thread that starts it, here the UI thread;
		// onFinish then hands off to saveGif.
		new CountDownTimer(1600, 100) {
			int i = 0;

			@Override
			public void onFinish() {
				saveGif();
			}

			@Override
			public void onTick(long arg0) {
				mainLayout.setDrawingCacheEnabled(true);

				int w = mainLayout.getMeasuredWidth();
				int h = mainLayout.getMeasuredHeight();
				// Lays the view out at its measured size so the cache is drawn at that size.
				mainLayout.layout(0, 0, w, h);

				// Only ticks 0 to 15 add a frame, so at most 16 frames are kept even if extra
				// ticks arrive. Tick 15 also writes "Processing..." to the text view that
				// showProgressDialog set up.
				if (i < 15) {
					Bitmap tempBitmap = squareThumbnail(mainLayout.getDrawingCache(true));
					frameBitmaps.add(tempBitmap);
				} else if (i == 15) {
					Bitmap tempBitmap = squareThumbnail(mainLayout.getDrawingCache(true));
					frameBitmaps.add(tempBitmap);
					processingText.setText("Processing...");
				}
				// Turning the cache off frees it, so the next tick's getDrawingCache draws a fresh
				// snapshot.
				mainLayout.setDrawingCacheEnabled(false);
				// Reapplies the same centered screenWidth square used in onCreate.
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
				params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				mainLayout.setLayoutParams(params1);

				i++;

			}

		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped before the switch, so super runs only for OK results.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

		// Request 1 means CutPaint returned; its "ImageUri" file is decoded and shown as the face.
		case 1:

			selectedImagePath = data.getStringExtra("ImageUri");
			Bitmap face = BitmapFactory.decodeFile(selectedImagePath);

			faceImageView.setImageBitmap(face);

			break;
		// Request 2 means the cropper returned; the cropped file goes on to CutPaint, and its
		// result comes back as request 1.
		case 2:
			String imagePath = data.getStringExtra("image-path");
			if (imagePath == null) {
				return;
			}
			Intent cutPaint = new Intent(getBaseContext(), CutPaint.class);
			cutPaint.putExtra("ImageUri", imagePath);

			startActivityForResult(cutPaint, 1);
			interstitialHelper.showInterstitial();
			break;
		// Request 3 carries a frame index. A missing extra or an index outside frameIds throws and
		// is ignored, which leaves the current frame in place.
		case 3:
			try {
				int frameIndex = data.getExtras().getInt("result");
				c_2.a(this).a(frameIds[frameIndex]).a(gifImageView);
				interstitialHelper.showInterstitial();
			} catch (Exception ex) {
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cut:
			// Reruns the crop and CutPaint chain from the image that was picked at first.
			cropImage(imageUri);
			findViewById(R.id.shadowLayout).setVisibility(View.GONE);

			break;
		case R.id.btn_anim:
			gridIntent = new Intent(getBaseContext(), GridLayoutActivity.class);
			startActivityForResult(gridIntent, 3);
			findViewById(R.id.shadowLayout).setVisibility(View.GONE);
			break;
		case R.id.btn_text_strip:
		case R.id.textView:
			showEditTextDialog();
			break;
		case R.id.btn_edittext_done:
			editTextDialog.dismiss();
			// Copies the Editable together with its ImageSpans, so the stickers show in the strip
			// too.
			stripText.setText(editText.getText());
			findViewById(R.id.stripLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
			interstitialHelper.showInterstitial();
			break;
		case R.id.btn_edittext_cancel:
			editTextDialog.dismiss();
			break;
		case R.id.btn_save:

			// The dialog must exist before the timer ticks, because tick 15 writes to its text and
			// saveGif dismisses it.
			showProgressDialog();
			captureFrames();
			findViewById(R.id.shadowLayout).setVisibility(View.GONE);

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitialHelper = new InterstitialHelper(this);

		display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		screenSize = new Point();
		display.getSize(screenSize);

		screenHeight = screenSize.y;
		screenWidth = screenSize.x;
		imageUri = this.getIntent().getStringExtra("ImageUri");
		findViewById(R.id.btn_cut).setOnClickListener(this);
		findViewById(R.id.btn_anim).setOnClickListener(this);
		findViewById(R.id.btn_text_strip).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		stripText = findViewById(R.id.textView);
		stripText.setOnClickListener(this);
		stripLayout = findViewById(R.id.stripLayout);
		stripLayout.setOnTouchListener(this);
		SeekBar seekBar = findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		faceImageView = findViewById(R.id.faceIv);

		faceImageView.setOnTouchListener(new ImageTouchListener());

		faceImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clock_anim));
		mainLayout = findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(params1);

		gifImageView = findViewById(R.id.gif_imageView);

		c_2.a(this).a(R.drawable.frame_2).a(gifImageView);
		// The crop chain starts at once, so the editor opens on the cropper rather than on the
		// empty canvas.
		cropImage(imageUri);

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// Only records coordinates. Returning true consumes every event, so the strip keeps
		// receiving the whole gesture.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = motionEvent.getX();
			downY = motionEvent.getY();

		}
			break;
		case MotionEvent.ACTION_MOVE: {

			upX = motionEvent.getX();
			upY = motionEvent.getY();

		}
			break;
		case MotionEvent.ACTION_UP: {

			upX = motionEvent.getX();
			upY = motionEvent.getY();

		}
			break;
		}

		return true;
	}

	// Drag, pinch-zoom and rotate the face image
	class ImageTouchListener implements OnTouchListener {
		ImageView imageView;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		/**
		 * The spacing and angle captured when the second finger goes down; later moves are
		 * measured against them.
		 */
		float oldDist = 1f;

		float oldRotation = 0f;
		/**
		 * Straight-line distance between pointers 0 and 1; points at (100,100) and (400,500) are
		 * 500 px apart.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);

		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);

		}

		/**
		 * Angle from atan2 of the vector from pointer 1 to pointer 0, in degrees: (100, 0) gives 0
		 * and (0, 100) gives 90.
		 */
		private float getRotation(MotionEvent event) {
			double deltaX = (event.getX(0) - event.getX(1));
			double deltaY = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(deltaY, deltaX);
			return (float) Math.toDegrees(radians);

		}

		/**
		 * 0 is idle, 1 is a one-finger drag, 2 is two-finger scale and rotate.
		 */
		int touchMode = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			imageView = (ImageView) view;
			// Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());

				touchMode = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {

					// Resets to the matrix saved at touch-down and translates by the total offset
					// from startPoint, so successive moves don't compound.
					imageMatrix.set(savedMatrix);
					// create the transformation in the matrix of points
					imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
				} else if (touchMode == 2) {

					// Scale is the current spacing over the spacing at pointer-down, about the
					// midpoint fixed at that moment; fingers moving from 200 px to 300 px apart
					// give 1.5. A spacing of 10 px or less skips scaling for that move.
					float distance = spacing(event);

					imageMatrix.set(savedMatrix);

					if (distance > 10f) {
						float scale = distance / oldDist;
						imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}

					// Rotation is the change in angle since pointer-down, applied around the
					// view's centre rather than the finger midpoint.
					float rotation = getRotation(event) - oldRotation;

					imageMatrix.postRotate(rotation, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);

				}

				break;
			case MotionEvent.ACTION_OUTSIDE:

				break;
			case MotionEvent.ACTION_UP:

			// Lifting any finger ends the gesture, and the remaining finger does nothing until a
			// new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP: {
				touchMode = 0;

			}

			break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				oldRotation = getRotation(event);
				oldDist = spacing(event);
				savedMatrix.set(imageMatrix);
				midPoint(midPoint, event);
				touchMode = 2;

			}

			}

			imageView.setImageMatrix(imageMatrix);
			return true; // indicate event was handled
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes stickerIds directly; the drawable is then halved and placed at
		// editText's caret.
		Drawable drawable = getResources().getDrawable(stickerIds[position]);
		insertStickerSpan(drawable);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Bottom padding is the progress value as a percent of screenWidth, multiplied before
		// dividing to keep integer precision: progress 25 on a 1080 px screen gives 270 px.
		findViewById(R.id.outerStripLayout).setPadding(0, 0, 0, progress * screenWidth / 100);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
