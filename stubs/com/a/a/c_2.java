// Stand-in for the outside image loader: c_2.a(context).a(resId).a(imageView) shows that drawable
// in the ImageView and plays it when it is an animated GIF, handing on to the framework's ImageDecoder.
package com.a.a;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

public class c_2 {
	private final Context context;
	private int resId;

	private c_2(Context context) {
		this.context = context;
	}

	public static c_2 a(Context context) {
		return new c_2(context);
	}

	public c_2 a(int resId) {
		this.resId = resId;
		return this;
	}

	public void a(ImageView imageView) {
		try {
			Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.getResources(), resId));
			imageView.setImageDrawable(drawable);
			if (drawable instanceof AnimatedImageDrawable) {
				((AnimatedImageDrawable) drawable).start();
			}
		} catch (IOException e) {
			Log.e("c_2", "Cannot decode drawable " + resId, e);
		}
	}
}
