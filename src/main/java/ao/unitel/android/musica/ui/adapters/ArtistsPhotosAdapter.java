package ao.unitel.android.musica.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ao.unitel.android.musica.R;

import java.util.List;

import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

/**
 * Backs the artist's photo grid: one cell per photo URL.
 */
public class ArtistsPhotosAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<String> mPhotos;

	public ArtistsPhotosAdapter(Context context, List<String> photos) {
		mInflater = LayoutInflater.from(context);

		mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public String getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_artist_photo, parent, false);
		}

		AsyncImageView photo = (AsyncImageView) convertView.findViewById(R.id.iv_photo);
		// Cleared first so a recycled cell does not keep the previous photo while this one loads.
		photo.setImageDrawable(null);
		photo.setImageURI(Uri.parse(getItem(position)));

		return convertView;
	}
}
