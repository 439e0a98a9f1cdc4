/*
 * Serializable data holder for one artist video; Artist keeps these in its videos list, so they
 * serialize along with it.
 */
package ao.unitel.android.musica.model;

import java.io.Serializable;
import java.util.Date;

public class ArtistVideo implements Serializable {

	private static final long serialVersionUID = 6677770029763567527L;
	public String id;
	public String title;
	public String link;
	public String thumb;
	public String video;
	public String author;
	public Date   duration;
	
}
