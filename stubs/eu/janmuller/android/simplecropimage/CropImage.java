// Small working replacement for the outside crop library's activity (not served by any registry).
// It crops the largest centred region of the asked aspect from the image at extra image-path, writes
// it, and returns RESULT_OK with extra image-path set to the cropped file.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// No crop screen appears, unlike the library's activity, where the user drags and resizes
		// the crop box before the result is saved.
		Bitmap image = BitmapFactory.decodeFile(intent.getStringExtra("image-path"));
		if (image != null) {
			int aspectX = intent.getIntExtra("aspectX", 1);
			int aspectY = intent.getIntExtra("aspectY", 1);
			int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
			int height = width * aspectY / aspectX;
			Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
					width, height);
			File file = new File(getCacheDir(), "cropped.jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
				setResult(RESULT_OK, new Intent().putExtra("image-path", file.getPath()));
			} catch (IOException e) {
				Log.e("CropImage", "Cannot write the cropped image", e);
			}
		}
		finish();
	}
}
