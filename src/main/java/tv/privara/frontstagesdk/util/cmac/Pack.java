/*
 * Writes an int as four bytes, most significant first: 0x01020304 becomes {1, 2, 3, 4}.
 */
package tv.privara.frontstagesdk.util.cmac;

public abstract class Pack {
	public static byte[] intToBigEndian(int n) {
		byte[] bs = new byte[4];
		intToBigEndian(n, bs, 0);
		return bs;
	}

	public static void intToBigEndian(int n, byte[] bs, int off) {
		bs[off] = (byte) (n >>> 24);
		bs[++off] = (byte) (n >>> 16);
		bs[++off] = (byte) (n >>> 8);
		bs[++off] = (byte) (n);
	}
}
