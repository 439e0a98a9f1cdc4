/*
 * Describes an action button: its icon and background drawable ids, plus its click handler.
 */
package ao.unitel.android.musica.components;

import android.view.View;

public interface IAction {
	public int getDrawable();
	public int getBackgroundDrawable();
	public View.OnClickListener getAction();
}
