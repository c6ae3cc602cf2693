package tv.privara.frontstagesdk.util.cmac;

import java.security.SecureRandom;

/**
 * Padding that fills the rest of a block from inOff and can report how many pad bytes a block
 * holds.
 */
public interface BlockCipherPadding {
	/**
	 * Initialise the padding.
	 *
	 * @param random - a SecureRandom if available.
	 */
	public void init(SecureRandom random)
			throws IllegalArgumentException;

	/**
	 * Return the name of the algorithm the padding implements.
	 *
	 * @return the name of the algorithm the padding implements.
	 */
	public String getPaddingName();

	/**
	 * add the pad bytes to the passed in block, returning the
	 * number of bytes added.
	 */
	public int addPadding(
			byte[] in,
			int inOff);

	/**
	 * return the number of pad bytes present in the block.
	 */
	public int padCount(byte[] in) throws InvalidCipherTextException;
}
