/*
 * Backs a grid of saved GIF files. Each cell decodes the file at its path, and getItem returns the
 * path itself, which a click handler can pass on.
 */
package com.melneria.funny.gif.maker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One cell per saved GIF, in the order of the given paths, each showing that GIF. No paths (null)
 * gives an empty grid.
 */
public class GifGridAdapter extends BaseAdapter {
	private final Context context;
	private final String[] gifPaths;

	public GifGridAdapter(Context context, String[] gifPaths) {
		this.context = context;
		this.gifPaths = gifPaths;
	}

	@Override
	public int getCount() {
		// A null array counts as zero cells, so the grid asks getView and getItem for no position.
		return gifPaths == null ? 0 : gifPaths.length;
	}

	@Override
	public Object getItem(int position) {
		return gifPaths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// BitmapFactory gives a single still bitmap, so the cell shows one frame, not the
		// animation; a file it cannot decode gives null and an empty cell.
		imageView.setImageBitmap(BitmapFactory.decodeFile(gifPaths[position]));
		return imageView;
	}
}
