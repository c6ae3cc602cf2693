package tv.privara.frontstagesdk.util.cmac;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.MiscHelper;

/**
 * Signs IVI API requests: the sign is the lowercase hex AES-CMAC (RFC 4493) of the request text.
 * The key is the IVI partner key, read as hex from the string resource ivi_sign_key (a local test
 * value that the local server checks).
 */
public class IVICmac {
	private final byte[] mKey;

	public IVICmac() {
		this(readKey());
	}

	IVICmac(byte[] key) {
		mKey = key;
	}

	/**
	 * @param data the text to sign, taken as bytes in the default charset as the request body is
	 * @return 32 lowercase hex digits
	 * @throws IllegalStateException if no key is configured
	 */
	public String getSign(String data) {
		if (mKey == null) {
			throw new IllegalStateException("No ivi_sign_key");
		}
		Mac mac = new CMac(new AesEngine());
		mac.init(new KeyParameter(mKey));
		byte[] bytes = data.getBytes();
		mac.update(bytes, 0, bytes.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return MiscHelper.toHexString(out);
	}

	private static byte[] readKey() {
		String hex = TheApplication.getAppContext().getString(R.string.ivi_sign_key);
		if (hex.isEmpty()) {
			return null;
		}
		byte[] key = new byte[hex.length() / 2];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return key;
	}

	/** A secret key. */
	static final class KeyParameter implements CipherParameters {
		final byte[] key;

		KeyParameter(byte[] key) {
			this.key = key.clone();
		}
	}

	/** AES on single 16-byte blocks, done by the platform's cipher. */
	static final class AesEngine implements BlockCipher {
		private Cipher mCipher;

		@Override
		public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {
			if (!(params instanceof KeyParameter)) {
				throw new IllegalArgumentException("AES needs a KeyParameter");
			}
			try {
				mCipher = Cipher.getInstance("AES/ECB/NoPadding");
				mCipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
						new SecretKeySpec(((KeyParameter) params).key, "AES"));
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public String getAlgorithmName() {
			return "AES";
		}

		@Override
		public int getBlockSize() {
			return 16;
		}

		@Override
		public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
				throws DataLengthException, IllegalStateException {
			if (mCipher == null) {
				throw new IllegalStateException("AES not initialised");
			}
			if (inOff + 16 > in.length || outOff + 16 > out.length) {
				throw new DataLengthException("AES block needs 16 bytes");
			}
			try {
				return mCipher.doFinal(in, inOff, 16, out, outOff);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void reset() {
		}
	}

	/**
	 * CMAC (NIST SP 800-38B) over a 16-byte block cipher. The last block of the message is held
	 * back until doFinal, which masks it with subkey K1 if it is full, or pads it with 0x80 0x00...
	 * and masks it with K2 if it is not (an empty message is one padded block).
	 */
	static final class CMac implements Mac {
		private static final int BLOCK = 16;
		private static final byte RB = (byte) 0x87;

		private final BlockCipher mCipher;
		private final byte[] mK1 = new byte[BLOCK];
		private final byte[] mK2 = new byte[BLOCK];
		/** The chaining value: the cipher output of the last processed block. */
		private final byte[] mState = new byte[BLOCK];
		private final byte[] mBuf = new byte[BLOCK];
		private int mBufOff;
		private boolean mInitialised;

		CMac(BlockCipher cipher) {
			if (cipher.getBlockSize() != BLOCK) {
				throw new IllegalArgumentException("CMAC needs a 16-byte block cipher");
			}
			mCipher = cipher;
		}

		@Override
		public void init(CipherParameters params) throws IllegalArgumentException {
			mCipher.init(true, params);
			byte[] l = new byte[BLOCK];
			mCipher.processBlock(new byte[BLOCK], 0, l, 0);
			doubleBlock(l, mK1);
			doubleBlock(mK1, mK2);
			mInitialised = true;
			reset();
		}

		@Override
		public String getAlgorithmName() {
			return mCipher.getAlgorithmName() + "CMAC";
		}

		@Override
		public int getMacSize() {
			return BLOCK;
		}

		@Override
		public void update(byte in) throws IllegalStateException {
			checkInitialised();
			if (mBufOff == BLOCK) {
				processBuffer();
			}
			mBuf[mBufOff++] = in;
		}

		@Override
		public void update(byte[] in, int inOff, int len) throws DataLengthException, IllegalStateException {
			if (len < 0 || inOff + len > in.length) {
				throw new DataLengthException("Input buffer too short");
			}
			for (int i = 0; i < len; i++) {
				update(in[inOff + i]);
			}
		}

		@Override
		public int doFinal(byte[] out, int outOff) throws DataLengthException, IllegalStateException {
			checkInitialised();
			if (outOff + BLOCK > out.length) {
				throw new DataLengthException("Output buffer too short");
			}
			byte[] mask;
			if (mBufOff == BLOCK) {
				mask = mK1;
			} else {
				mBuf[mBufOff] = (byte) 0x80;
				for (int i = mBufOff + 1; i < BLOCK; i++) {
					mBuf[i] = 0;
				}
				mask = mK2;
			}
			for (int i = 0; i < BLOCK; i++) {
				mState[i] ^= mBuf[i] ^ mask[i];
			}
			mCipher.processBlock(mState, 0, out, outOff);
			reset();
			return BLOCK;
		}

		@Override
		public void reset() {
			for (int i = 0; i < BLOCK; i++) {
				mState[i] = 0;
				mBuf[i] = 0;
			}
			mBufOff = 0;
		}

		private void processBuffer() {
			for (int i = 0; i < BLOCK; i++) {
				mState[i] ^= mBuf[i];
			}
			mCipher.processBlock(mState, 0, mState, 0);
			mBufOff = 0;
		}

		private void checkInitialised() {
			if (!mInitialised) {
				throw new IllegalStateException("CMAC not initialised");
			}
		}

		/** Multiplies by x in GF(2^128): shift left one bit, and xor 0x87 in if a bit fell out. */
		private static void doubleBlock(byte[] in, byte[] out) {
			int carry = 0;
			for (int i = BLOCK - 1; i >= 0; i--) {
				int b = in[i] & 0xff;
				out[i] = (byte) ((b << 1) | carry);
				carry = b >>> 7;
			}
			if (carry != 0) {
				out[BLOCK - 1] ^= RB;
			}
		}
	}
}
