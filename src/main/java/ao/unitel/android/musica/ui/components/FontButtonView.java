/*
 * A Button whose typeface is read from the FontTextView styleable's attribute at index 0 and
 * applied through FontUtils during construction; the shorter constructors delegate with null
 * attributes and a zero default style.
 */
package ao.unitel.android.musica.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import ao.unitel.android.musica.R;

public class FontButtonView extends Button {

	public FontButtonView(Context context) {
		this(context, null);
	}
	
	public FontButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FontButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context
				.obtainStyledAttributes(
						attrs,
						R.styleable.ao_unitel_android_musica_ui_components_FontTextView);
		a.recycle();

		FontUtils
				.setCustomFont(
						this,
						context,
						attrs,
						R.styleable.ao_unitel_android_musica_ui_components_FontTextView,
						0);
	}
	
	
}
