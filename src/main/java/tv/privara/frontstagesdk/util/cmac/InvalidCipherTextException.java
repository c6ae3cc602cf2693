package tv.privara.frontstagesdk.util.cmac;

/**
 * Decrypted data is not well formed, for example its padding is wrong.
 */
public class InvalidCipherTextException extends Exception {

	public InvalidCipherTextException(String message) {
		super(message);
	}
}
