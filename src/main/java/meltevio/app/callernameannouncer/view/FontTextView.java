/*
 * A TextView that swaps its typeface for one loaded from the asset "font2.otf". Each constructor
 * repeats this, so views inflated from XML and views built in code show the same font. The asset
 * is loaded again for every instance.
 */
package meltevio.app.callernameannouncer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set after super, so it replaces any typeface given by XML attributes or the style.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font2.otf");
		setTypeface(typeface);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font2.otf");
		setTypeface(typeface);
	}

	public FontTextView(Context context) {
		super(context);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font2.otf");
		setTypeface(typeface);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only delegates, so drawing is that of a plain TextView.
		super.onDraw(canvas);
	}

}
