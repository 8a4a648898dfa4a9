/*
 * Feeds an AdapterView one ImageView per drawable id. getCount, getItem and getView all index the
 * same array, so a position from the view maps straight to drawableIds[position].
 */
package com.melneria.funny.gif.maker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows drawables in the given order: the stickers of the text dialog's gallery, or the frames of
 * GridLayoutActivity.
 */
public class EmojiAdapter extends BaseAdapter {
	private final Context context;
	private final Integer[] drawableIds;

	public EmojiAdapter(Context context) {
		this(context, MainActivity.stickerIds);
	}

	public EmojiAdapter(Context context, Integer[] drawableIds) {
		this.context = context;
		this.drawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public Object getItem(int position) {
		return drawableIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell, which this adapter only ever builds as an ImageView, and always
		// resets its image so no earlier drawable stays in it.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setImageResource(drawableIds[position]);
		return imageView;
	}
}
