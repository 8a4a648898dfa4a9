/*
 * Keeps two bitmaps: the decoded image, and a mutable copy shown in the view. Each finger move is
 * drawn in red on the copy while the same points grow the Path outline in image coordinates. Done
 * closes that path, clips a transparent canvas of the image's size to it and draws the untouched
 * image through it. Pixels outside the outline therefore stay at alpha 0. The result goes to a
 * fixed file name, so each cut overwrites the last one.
 */
package com.melneria.funny.gif.maker.cutpaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.melneria.funny.gif.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at extra ImageUri; the user traces the face's outline with a finger. Done keeps
 * only what lies inside the outline, writes it as a PNG in the app's temp folder and returns its
 * path as extra ImageUri.
 */
public class CutPaint extends Activity implements OnTouchListener, OnClickListener {
	private Bitmap image;
	private Canvas traceCanvas;
	private ImageView imageView;
	private final Path outline = new Path();
	private final Paint pen = new Paint();
	/**
	 * Last mapped point, used as the start of the next red segment.
	 */
	private float[] lastPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_paint);
		image = BitmapFactory.decodeFile(getIntent().getStringExtra("ImageUri"));
		// The outline is drawn on a copy, so the cut takes the untouched image.
		Bitmap traced = image.copy(Bitmap.Config.ARGB_8888, true);
		traceCanvas = new Canvas(traced);
		pen.setColor(Color.RED);
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeWidth(4);
		imageView = findViewById(R.id.cutImageView);
		imageView.setImageBitmap(traced);
		imageView.setOnTouchListener(this);
		findViewById(R.id.btn_cut_done).setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Maps the touch from the view to the image's pixels.
		float[] point = { event.getX(), event.getY() };
		Matrix inverse = new Matrix();
		// Inverting the view's image matrix undoes its fit and scale, so a touch at the view's
		// centre lands at the image's centre; the outline and the cut then share the bitmap's
		// coordinates.
		imageView.getImageMatrix().invert(inverse);
		inverse.mapPoints(point);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			outline.moveTo(point[0], point[1]);
		} else {
			// Every event except down, including up, extends the line, so lifting the finger adds
			// a last segment to where it lifted.
			outline.lineTo(point[0], point[1]);
			// Only the new segment is drawn: the earlier ones are already on the copy.
			traceCanvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], pen);
			imageView.invalidate();
		}
		lastPoint = point;
		return true;
	}

	@Override
	public void onClick(View v) {
		// Closing joins the last point back to the first, so a trace of three sides still cuts a
		// full square.
		outline.close();
		Bitmap face = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		canvas.clipPath(outline);
		canvas.drawBitmap(image, 0, 0, null);
		File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/temp",
				"cut_img.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The result is set only after the PNG is written; on a write error the activity
			// finishes without one, so the caller gets RESULT_CANCELED.
			setResult(RESULT_OK, new Intent().putExtra("ImageUri", file.getPath()));
		} catch (IOException e) {
			Log.e("CutPaint", "Cannot write the cut image", e);
		}
		finish();
	}
}
