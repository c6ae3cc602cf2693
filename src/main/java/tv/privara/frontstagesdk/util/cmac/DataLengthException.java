package tv.privara.frontstagesdk.util.cmac;

/**
 * An input buffer holds too little data, or an output buffer has too little room.
 */
public class DataLengthException extends RuntimeException {

	public DataLengthException(String message) {
		super(message);
	}
}
