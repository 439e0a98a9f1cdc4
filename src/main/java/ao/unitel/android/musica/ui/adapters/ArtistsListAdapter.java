/*
 * Binds a list of artists to rows that show a name and a profile photo, reusing row views through
 * a holder kept under a keyed tag. setData swaps in the list and refreshes the view; until it is
 * called, getCount reports zero rows. Photos come from the application's shared image manager: a
 * bitmap it returns is shown at once, otherwise the photo view is blanked and tagged with the
 * photo address.
 */
package ao.unitel.android.musica.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ao.unitel.android.musica.MusicApplication;
import ao.unitel.android.musica.R;
import ao.unitel.android.musica.manager.ImageManager;
import ao.unitel.android.musica.model.Artist;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.widget.AsyncImageView;

public class ArtistsListAdapter extends BaseAdapter{

	private List<Artist> mArtists;

	private LayoutInflater mInflater;

    private ImageManager mImageManager;

    private Context mContext;

	public ArtistsListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);

		mImageManager = MusicApplication.getImageManager(context);

        mContext = context;
	}

    public void setData(List<Artist> artists) {
        mArtists = artists;

        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mArtists == null ? 0 : mArtists.size();
	}

	@Override
	public Artist getItem(int position) {
		// No bounds or null check, so callers must pass a position below getCount after setData
		// has supplied a list.
		return mArtists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
            Log.d(this, "inflating other");

			convertView = mInflater.inflate(R.layout.item_artist, parent, false);
			holder = new ViewHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

			holder.ivPhoto = (AsyncImageView) convertView.findViewById(R.id.iv_photo);

			// Stored under a keyed tag, so the recycle branch below must read it back with the
			// same key or it gets a different object.
			convertView.setTag(R.id.TAG_IMAGE_HOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_IMAGE_HOLDER);
		}

        Artist artist = getItem(position);

        holder.tvName.setText(artist.name);

        Bitmap pic = mImageManager.getImageAsync(artist.profilePhoto, mContext);

        if (pic != null) {
            holder.ivPhoto.setImageBitmap(pic);

            // The empty tag replaces any address left from the row's previous artist, so a
            // recycled view that now shows a ready bitmap is not still marked as waiting.
            holder.ivPhoto.setTag("");
        } else {
            // The URL tag marks the view as waiting for the image to load
            holder.ivPhoto.setImageDrawable(null);

            holder.ivPhoto.setTag(artist.profilePhoto);
        }

		return convertView;
	}

    public ArrayList<String> getArtists() {
        ArrayList<String> artists = new ArrayList<String>();

        // Reads mArtists directly, so it throws if setData was never called or was given null; the
        // result is a new list of names in adapter order, e.g. artists A and B give [A, B].
        for (Artist artist : mArtists) {
            artists.add(artist.name);
        }

        return artists;
    }

	static class ViewHolder {
		public TextView tvName;

		public AsyncImageView ivPhoto;
	}
}
