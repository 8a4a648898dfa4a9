/*
 * Builds a three-column grid in code, without a layout file, fed by EmojiAdapter over
 * MainActivity.frameIds. The activity is its own click listener and ends on the first tap.
 */
package com.melneria.funny.gif.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

/**
 * Grid of the animated frames in the order of MainActivity.frameIds. A tap returns that position
 * as extra "result".
 */
public class GridLayoutActivity extends Activity implements OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setAdapter(new EmojiAdapter(this, MainActivity.frameIds));
		gridView.setOnItemClickListener(this);
		setContentView(gridView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is an index into frameIds, so the caller reads extra result against that
		// same array; tapping the sixth frame returns 5.
		setResult(RESULT_OK, new Intent().putExtra("result", position));
		finish();
	}
}
