/*
 * Touch listener that gives a payment row its pressed look. On touch down it shows the highlight
 * layer and turns the label white. On up or cancel it hides the layer and restores black text. It
 * returns false, so the event continues to the row's click listener.
 */
package com.torsaria.pay;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class PressHighlightListener implements View.OnTouchListener {

	final PayTypeAdapter adapter;
	final LinearLayout highlight;
	final TextView label;

	PressHighlightListener(PayTypeAdapter adapter, LinearLayout highlight, TextView label) {
		this.adapter = adapter;
		this.highlight = highlight;
		this.label = label;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			highlight.setVisibility(View.VISIBLE);
			label.setTextColor(Color.WHITE);
			break;

		case MotionEvent.ACTION_CANCEL:
			highlight.setVisibility(View.INVISIBLE);
			label.setTextColor(Color.BLACK);
			break;

		case MotionEvent.ACTION_UP:
			highlight.setVisibility(View.INVISIBLE);
			label.setTextColor(Color.BLACK);
			break;
		}
		return false;
	}
}
