// Stand-in for the kit's mark of a screen that names its ad request URL.
package pt.sapo.mobile.android.sapokit.ads;

public interface IAdBannerManageable {

	String getAdUrl();
}
