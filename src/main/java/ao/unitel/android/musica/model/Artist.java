package ao.unitel.android.musica.model;

import ao.unitel.android.musica.config.constants.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Artist implements Serializable {
	private static final long serialVersionUID = -9044558075659524855L;
	
	public String name;
	public String biography;
	public String link;
	public String profilePhoto;
	public List<String> photos;
	public List<ArtistVideo> videos;
	
	/**
	 * Sets the photos from a string of "|"-separated photo entries.
	 * @param photosString
	 */
	public void setPhotos(String photosString) {
		// String.split drops trailing empty strings, so the trailing "|" written by
		// getPhotosAsString does not add an entry. An empty input (no photos) yields an empty list.
		String[] photoArray = photosString.isEmpty() ? new String[0] : photosString.split(Pattern.quote(AppConstants.DB_ITEM_LIST_SEPARATOR));
		this.photos = new ArrayList<String>();
		for (int i = 0; i < photoArray.length; i++) {
			photos.add(photoArray[i]);
		}
	}
	
	/**
	 * Appends "|" after every entry, including the last, for example ["a", "b"] gives "a|b|".
	 * setPhotos reads this form back into the same list.
	 */
	public String getPhotosAsString() {
		StringBuilder buffer = new StringBuilder();
		for (String photo : photos) {
			buffer.append(photo).append(AppConstants.DB_ITEM_LIST_SEPARATOR);
		}
		return buffer.toString();
	}		
}
