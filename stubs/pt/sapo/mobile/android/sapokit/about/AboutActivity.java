// Stand-in for the kit's about screen: shows the app's label and version name.
package pt.sapo.mobile.android.sapokit.about;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager manager = getPackageManager();
		String text = String.valueOf(getApplicationInfo().loadLabel(manager));
		try {
			text += "\n" + manager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the running package is always installed
		}
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		setContentView(view);
	}
}
