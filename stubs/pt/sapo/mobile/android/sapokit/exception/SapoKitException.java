// Stand-in for the kit's checked exception.
package pt.sapo.mobile.android.sapokit.exception;

public class SapoKitException extends Exception {

	private static final long serialVersionUID = 1L;

	public SapoKitException(String message) {
		super(message);
	}

	public SapoKitException(String message, Throwable cause) {
		super(message, cause);
	}
}
