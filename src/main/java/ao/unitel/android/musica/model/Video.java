/*
 * Plain data holder for one video, not Serializable; its int type field takes the VIDEO_CLIP or
 * VIDEO_INTERVIEW codes.
 */
package ao.unitel.android.musica.model;

import java.util.Date;

public class Video {
	
	public static final int VIDEO_CLIP = 1;
	public static final int VIDEO_INTERVIEW = 2;
	
	public String id;
	public String title;
	public String video;
	public String link;
	public String thumbnail;
	public String author;
	public Date duration;
	public Date published;
	public int    type;
	
}
