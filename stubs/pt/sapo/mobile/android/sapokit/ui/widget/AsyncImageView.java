// Stand-in for the kit's image view that loads http(s) pictures off the main thread.
package pt.sapo.mobile.android.sapokit.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pt.sapo.mobile.android.sapokit.common.Log;

public class AsyncImageView extends ImageView {

	private static final int TIMEOUT = 10000;

	/** The URI being loaded; cleared when another URI or drawable is set. */
	private Uri pending;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(Uri uri) {
		String scheme = uri == null ? null : uri.getScheme();
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			pending = null;
			super.setImageURI(uri);
			return;
		}
		pending = uri;
		load(uri);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		pending = null;
		super.setImageDrawable(drawable);
	}

	private void load(final Uri uri) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(uri);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						// shown only if nothing else was set meanwhile
						if (pending == uri) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}, "AsyncImageView").start();
	}

	private Bitmap fetch(Uri uri) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(this, "unable to load " + uri, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
