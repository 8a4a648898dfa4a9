/*
 * Settings are only held until the first frame arrives. That frame creates the library encoder on
 * out, with its size and the repeat count, and later frames reuse it. setRepeat and start must
 * therefore come before the first addFrame, since repeat and out are read only then. The shared
 * options object goes with every frame, so a setDelay between frames changes only the frames added
 * after it. finish writes the end of the GIF.
 */
package com.melneria.funny.gif.maker;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes bitmaps as the frames of an animated GIF. The encoding is handed to Square's gifencoder,
 * which needs the image size, so it starts with the first frame.
 */
public class GifEncoder {
	private final ImageOptions options = new ImageOptions();
	private int repeat;
	private OutputStream out;
	private com.squareup.gifencoder.GifEncoder encoder;

	public void setDelay(int ms) {
		options.setDelay(ms, TimeUnit.MILLISECONDS);
	}

	/** 0 loops forever. */
	public void setRepeat(int count) {
		repeat = count;
	}

	public void start(OutputStream os) {
		out = os;
	}

	public boolean addFrame(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Pixels are copied as packed ARGB ints, row by row, with the stride equal to the width;
		// an 8x8 frame gives 64 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			if (encoder == null) {
				encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat);
			}
			encoder.addImage(pixels, width, options);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** True once the GIF is written. */
	public boolean finish() {
		// No frame was ever added, so no encoder exists and nothing was written.
		if (encoder == null) {
			return false;
		}
		try {
			encoder.finishEncoding();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
