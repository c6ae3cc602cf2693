/*
 * Converts bytes to a String with one char per byte, each read unsigned 0–255, without charset
 * decoding.
 */
package tv.privara.frontstagesdk.util.cmac;

public final class Strings {
	public static String fromByteArray(byte[] bs) {
		return new String(asCharArray(bs));
	}

	public static char[] asCharArray(byte[] bs) {
		char[] cs = new char[bs.length];
		for (int i = 0; i != cs.length; ++i) {
			cs[i] = (char) (bs[i] & 0xff);
		}
		return cs;
	}
}
