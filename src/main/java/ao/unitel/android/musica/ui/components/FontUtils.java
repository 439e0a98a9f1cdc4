/*
 * Applies a typeface, named either in a layout attribute or passed directly, to a view by loading
 * the font file from the assets' fonts folder. Loaded typefaces are cached by name in a shared map
 * of soft references, so repeated lookups reuse one instance until memory pressure lets the
 * garbage collector clear it.
 */
package ao.unitel.android.musica.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.common.Log;

public class FontUtils {

	public static Map<String, SoftReference<Typeface>> fontCache = new HashMap<String, SoftReference<Typeface>>();

	/**
	 * Sets a specific font file to a textView
	 */
	public static void setCustomFont(View textView, Context context,
			AttributeSet attrs, int[] attributeSet, int fontId) {
		TypedArray a = context.obtainStyledAttributes(attrs, attributeSet);
		String customFont = a.getString(fontId);
		setCustomFont(textView, context, customFont);
		a.recycle();
	}

	public static boolean setCustomFont(View textView, Context context,
			String font) {
		boolean response = false;
		// An empty or absent name leaves the view unchanged and returns false; any exception from
		// loading or applying the font is logged and also yields false.
		if (!TextUtils.isEmpty(font)) {
			try {
				Typeface tf = getFont(context, font);
				if (textView instanceof TextView) {
					((TextView) textView).setTypeface(tf);
				} else {
					((Button) textView).setTypeface(tf);
				}
				response = true;
			} catch (Exception exp) {
				Log.w("FontUtils", "Impossible to access typeface: " + font
						+ ". Error: " + exp.getMessage());
			}
		}
		return response;
	}

	private static Typeface getFont(Context context, String customFont) {
		// Locking the shared map keeps the lookup and the put atomic; a soft reference that has
		// been cleared counts as a miss, so the font is reloaded and cached again.
		synchronized (fontCache) {
			if (fontCache.get(customFont) != null
					&& fontCache.get(customFont).get() != null) {
				return fontCache.get(customFont).get();
			} else {
				Typeface font = Typeface.createFromAsset(context.getAssets(),
						"fonts/" + customFont);
				fontCache.put(customFont, new SoftReference<Typeface>(font));
				return font;
			}
		}
	}

}
