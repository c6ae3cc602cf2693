/*
 * Checks IVICmac against fixed AES-CMAC results for messages of 0, 16, 40 and 64 bytes. getSign
 * covers the empty message. The others go through the CMac, AesEngine and KeyParameter classes
 * nested in IVICmac, calling init, update and doFinal in that order.
 */
package tv.privara.frontstagesdk.util.cmac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.ttl.TtlApplication;
import tv.privara.frontstagesdk.util.MiscHelper;

/**
 * The examples of RFC 4493 (AES-CMAC), section 4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TtlApplication.class)
public class IVICmacTest {
	/**
	 * 32 hex digits decode to a 16-byte key.
	 */
	private static final byte[] KEY = bytes("2b7e151628aed2a6abf7158809cf4f3c");
	/**
	 * 128 hex digits: a 64-byte message, four 16-byte blocks.
	 */
	private static final String M64 = "6bc1bee22e409f96e93d7e117393172a" + "ae2d8a571e03ac9c9eb76fac45af8e51"
			+ "30c81c46a35ce411e5fbc1191a0a52ef" + "f69f2445df4f9b17ad2b417be66c3710";

	@Test
	public void signsAsAesCmac() {
		assertEquals("bb1d6929e95937287fa37d129b756746", new IVICmac(KEY).getSign(""));
		// Prefixes of 32 and 80 hex digits give 16 and 40 bytes: exactly one block, and two and a
		// half blocks, so the last block is padded.
		assertEquals("070a16b46b4d4144f79bdd9dd04a287c", cmac(M64.substring(0, 32)));
		assertEquals("dfa66747de9ae63030ca32611497c827", cmac(M64.substring(0, 80)));
		assertEquals("51f0bebf7e3b9d92fc49741779363cfe", cmac(M64));
	}

	private static String cmac(String messageHex) {
		Mac mac = new IVICmac.CMac(new IVICmac.AesEngine());
		mac.init(new IVICmac.KeyParameter(KEY));
		byte[] message = bytes(messageHex);
		mac.update(message, 0, message.length);
		// The output buffer is sized by getMacSize(), and doFinal writes the tag into it from
		// offset 0.
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return MiscHelper.toHexString(out);
	}

	private static byte[] bytes(String hex) {
		// Two hex digits make each byte; with an odd length, the last digit is dropped.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
