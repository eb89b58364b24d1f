/*
 * Supplies the rows of the payment-type list. items holds the displayed labels, keys holds the
 * identifiers at matching positions, and icons maps an identifier to a drawable resource id.
 * getView builds a fresh view tree on each call. The tree is a tinted outer LinearLayout, a
 * RelativeLayout that draws a thin border, and a white inner RelativeLayout. The inner layout
 * holds an icon, a divider, a label, an arrow glyph and a hidden highlight layer. Each row gets a
 * PayClickListener for its position and a PressHighlightListener that toggles the highlight.
 */
package com.torsaria.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 支付方式列表适配器
 */
class PayTypeAdapter extends BaseAdapter {
	
	final PayView payView;
	Context context;
	List items;// 支付方式列表
	Map icons;// 支付方式图标列表
	List keys;

	public PayTypeAdapter(PayView payView, Context context, List items, List keys, Map icons) {
		this.payView = payView;
		this.context = context;
		this.items = items;
		this.keys = keys;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		boolean hasIcon = false;

		// This value selects the paddings below. Only 240, 320, 720 and 1080 have their own sizes,
		// and any other value takes the last branch.
		int dpi = PayTools.getDisplaySize(context);
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setBackgroundColor(Color.parseColor("#DAE2EF"));

		RelativeLayout mRelativeLayout = new RelativeLayout(context);
		mRelativeLayout.setBackgroundDrawable(payView.getShapeDrawable(6, "#666666"));
		// The 1-pixel padding lets the gray shape show around the white inner layout as a border.
		mRelativeLayout.setPadding(1, 1, 1, 1);

		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setGravity(Gravity.CENTER);

		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		relativeLayout.setBackgroundDrawable(payView.getShapeDrawable(5, "#FFFFFF"));

		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setGravity(Gravity.CENTER);
		// Ids 1 to 4 exist so the RelativeLayout rules below can refer to the image, label, arrow
		// and divider.
		imageLayout.setId(3);
		ImageView imageView = new ImageView(context);

		try {
			// A key with no icon mapping makes the Integer unboxing throw. The catch absorbs it,
			// so the row shows no icon and hasIcon stays false.
			int imageId = (Integer) icons.get(keys.get(position));
			// A mapped id of 0 is also treated as no icon.
			if (imageId != 0) {
				imageView.setBackgroundResource(imageId);
				hasIcon = true;
				// Icon padding by display value: 240 gives 5, 320 gives 7, 720 gives 15, 1080
				// gives 20, anything else gives 10.
				if (dpi == 320) {
					imageLayout.setPadding(7, 7, 7, 7);
				} else if (dpi == 240) {
					imageLayout.setPadding(5, 5, 5, 5);
				} else if (dpi == 720) {
					imageLayout.setPadding(15, 15, 15, 15);
				} else if (dpi == 1080) {
					imageLayout.setPadding(20, 20, 20, 20);
				} else {
					imageLayout.setPadding(10, 10, 10, 10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageLayout.addView(imageView);

		LinearLayout line = new LinearLayout(context);
		line.setBackgroundColor(Color.parseColor("#DAE2EF"));
		line.setId(4);

		TextView textView = new TextView(context);
		
		// Each item must be a CharSequence, or this cast throws out of getView.
		textView.setText((CharSequence) items.get(position));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(17);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		textView.setId(1);
		// Label padding on the left, top and bottom: 240 gives 7, 320 gives 10, 720 gives 21, 1080
		// gives 30, anything else gives 15. The right padding is 0.
		if (dpi == 320) {
			textView.setPadding(10, 10, 0, 10);
		} else if (dpi == 240) {
			textView.setPadding(7, 7, 0, 7);
		} else if (dpi == 720) {
			textView.setPadding(21, 21, 0, 21);
		} else if (dpi == 1080) {
			textView.setPadding(30, 30, 0, 30);
		} else {
			textView.setPadding(15, 15, 0, 15);
		}

		TextView iconView = new TextView(context);
		iconView.setText("\u3009");
		iconView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		iconView.setTextSize(17);
		iconView.setTextColor(Color.parseColor("#BEBEBE"));
		iconView.getPaint().setFakeBoldText(true);
		// The arrow view fills the row and is right-aligned, so its glyph sits at the row's right
		// edge.
		iconView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iconView.setId(2);
		if (dpi == 320) {
			iconView.setPadding(10, 10, 0, 10);
		} else if (dpi == 240) {
			iconView.setPadding(7, 7, 0, 7);
		} else if (dpi == 720) {
			iconView.setPadding(21, 21, 0, 21);
		} else if (dpi == 1080) {
			iconView.setPadding(30, 30, 0, 30);
		} else {
			iconView.setPadding(15, 15, 0, 15);
		}

		LinearLayout lastLayout = new LinearLayout(context);
		lastLayout.setBackgroundDrawable(payView.getShapeDrawable(5, "#4D5666"));
		// The highlight starts invisible, and PressHighlightListener shows it while the row is
		// pressed.
		lastLayout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams layoutParams_last = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The highlight spans from the image's left edge and the label's top to the arrow's right
		// and bottom edges, so it covers the row's content.
		layoutParams_last.addRule(RelativeLayout.ALIGN_LEFT, imageLayout.getId());
		layoutParams_last.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
		layoutParams_last.addRule(RelativeLayout.ALIGN_RIGHT, iconView.getId());
		layoutParams_last.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
		layoutParams_last.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams layoutParams_image = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_image.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams_image.addRule(RelativeLayout.CENTER_VERTICAL);

		// The divider is 1 pixel wide only when an icon was set. Otherwise it is 0, and the label
		// follows the empty image slot directly.
		RelativeLayout.LayoutParams layoutParams_line = new RelativeLayout.LayoutParams(hasIcon ? 1 : 0, LayoutParams.MATCH_PARENT);
		layoutParams_line.addRule(RelativeLayout.RIGHT_OF, imageLayout.getId());
		layoutParams_line.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
		layoutParams_line.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
		layoutParams_line.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams layoutParams_text = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams_text.addRule(RelativeLayout.RIGHT_OF, line.getId());
		layoutParams_text.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams layoutParams_icon = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams_icon.addRule(RelativeLayout.CENTER_VERTICAL);

		// Children are drawn in the order they are added, so the highlight, added first, lies
		// behind the icon and text.
		relativeLayout.addView(lastLayout, layoutParams_last);
		relativeLayout.addView(imageLayout, layoutParams_image);
		relativeLayout.addView(line, layoutParams_line);
		relativeLayout.addView(textView, layoutParams_text);
		relativeLayout.addView(iconView, layoutParams_icon);

		mRelativeLayout.addView(relativeLayout);

		mLinearLayout.addView(mRelativeLayout);
		view = mLinearLayout;

		// The click listener receives keys, not items, so PayView.pay gets the identifier list
		// along with the row position.
		relativeLayout.setOnClickListener(new PayClickListener(payView, position, keys));
		relativeLayout.setOnTouchListener(new PressHighlightListener(this, lastLayout, textView));
		return view;
	}
}
