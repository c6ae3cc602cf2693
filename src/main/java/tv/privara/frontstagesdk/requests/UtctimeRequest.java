package tv.privara.frontstagesdk.requests;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.Log;

/**
 * Get NTP time from given host.
 */
public class UtctimeRequest extends BaseRequest<Boolean> {
	/**
	 * The offsets follow the standard 48-byte NTP packet. Each timestamp is 8 bytes: 32-bit
	 * seconds since 1900, then a 32-bit fraction. Originate is at 24, receive at 32 and transmit
	 * at 40.
	 */
	public static final String NAME = "Utctime";
	public static final String NTP_HOST_1 = "pool.ntp.org";
	public static final int REQUEST_TIMEOUT_MILLIS = 2000;

	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final long SECS_FROM_1970_TO_1900 = 2208988800L;

	/**
	 * One buffer carries the request and is then overwritten by the reply, so an instance handles
	 * one exchange at a time.
	 */
	private final byte[] mPacket = new byte[NTP_PACKET_SIZE];

	private int mRequestTimeout;
	private String mRequestHost;

	private long mReplyTimeReference;
	private long mReplyRoundTripTime;
	private long mReplyClockOffset;
	private long mReplyUtctime;

	public UtctimeRequest(String host, int timeoutMillis) {
		super(NAME);
		setup(host, timeoutMillis);
	}

	public UtctimeRequest() {
		this(NTP_HOST_1, REQUEST_TIMEOUT_MILLIS);
	}

	public UtctimeRequest(String host) {
		this(host, REQUEST_TIMEOUT_MILLIS);
	}

	public void setup(String host, int timeoutMillis) {
		mRequestTimeout = timeoutMillis;
		mRequestHost = host;
	}

	@Override
	public void recycle() {
		mReplyTimeReference = 0;
		mReplyRoundTripTime = 0;
		mReplyUtctime = 0;
		mReplyClockOffset = 0;
	}

	public long getReplyUtctime() {
		return mReplyUtctime;
	}

	public long getReplyTimeReference() {
		return mReplyTimeReference;
	}

	public long getRoundTripTime() {
		return mReplyRoundTripTime;
	}

	public long getClockOffset() {
		return mReplyClockOffset;
	}

	@Override
	public Boolean execute() throws Exception {
		boolean success = false;
		Log.trace(Log.REQUEST);
		DatagramSocket socket = null;
		try {
			// Clears the previous reply so that only byte 0 and the transmit timestamp go out
			// non-zero.
			Arrays.fill(mPacket, 0, mPacket.length, (byte)0);
			socket = new DatagramSocket();
			socket.setSoTimeout(mRequestTimeout);
			DatagramPacket sendPacket = new DatagramPacket(mPacket, mPacket.length, InetAddress.getByName(mRequestHost), NTP_PORT);

            /*
             *  set mode = 3 (client) and version = 3
             * 	mode is in low 3 bits of first byte
             * 	version is in bits 3-5 of first byte
             */
			setNtpVersion(mPacket);

			// Get current system time.
			long requestTime = System.currentTimeMillis();
			// elapsedRealtime is monotonic, so the request/reply interval stays correct even if
			// the wall clock is changed during the exchange.
			long requestTicks = SystemClock.elapsedRealtime();

			// Set transmit timestamp to request system time
			writeTimeStamp(mPacket, TRANSMIT_TIME_OFFSET, requestTime);

			// Send the request
			socket.send(sendPacket);

			// Get response
			DatagramPacket receivedPacket = new DatagramPacket(mPacket, mPacket.length);
			// Blocks for up to mRequestTimeout ms. A timeout throws, which is caught below, and
			// the stored reply fields keep their earlier values.
			socket.receive(receivedPacket);

			// Immediately record the incoming timestamp.
			long responseTicks = SystemClock.elapsedRealtime();
			// Wall-clock arrival time, derived from the monotonic interval rather than from a
			// second currentTimeMillis call.
			long responseTime = requestTime + (responseTicks - requestTicks);

			// read the time response.
			final long originateTime = readTimeStamp(mPacket, ORIGINATE_TIME_OFFSET);
			// The server echoes our transmit timestamp back at the originate offset.
			final long receiveTime = readTimeStamp(mPacket, RECEIVE_TIME_OFFSET);
			final long transmitTime = readTimeStamp(mPacket, TRANSMIT_TIME_OFFSET);

			/*
			 * Calculate the server system time
			 *
			 * T_offs = ((T1 - T0) + (T2 - T3)) / 2
			 */
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			// Example: T0=1000, T1=1600, T2=1610, T3=1030 gives offset ((600)+(580))/2=590 and
			// completion 1030+590=1620. The round trip is 30-10=20.
			long completionTime = responseTime + clockOffset;

			// Time for round trip
			long roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
			// Results are stored only after every step has succeeded, so a failed call never
			// leaves a partial set.
			mReplyUtctime = completionTime;
			mReplyRoundTripTime = roundTripTime;
			// Current UTC can later be derived as mReplyUtctime + (elapsedRealtime() -
			// mReplyTimeReference).
			mReplyTimeReference = responseTicks;
			mReplyClockOffset = clockOffset;
			success = true;
		} catch(Throwable th) {
			// Every failure, including DNS lookup, timeout and send errors, is logged and reported
			// as false rather than thrown.
			Log.e(Log.REQUEST, th);
		} finally {
			if(socket != null) {
				try {
					socket.close();
				} catch(Throwable th) {
				}
			}
		}
		return success;
	}

	/**
	 * Set the NTP version, and mode fields of an outgoing NTP packet.
	 *
	 * @param packet  NTP packet to set mode and version number of.
	 */
	private static void setNtpVersion(final byte[] packet) {
		// 3 | (3 << 3) = 0x1B.
		packet[0] = (byte) (NTP_MODE_CLIENT | (NTP_VERSION <<  3));
	}

	/**
	 * Reads an unsigned 32 bit integer from the given NTP packet that starting
	 * at the given offset.
	 *
	 * @param packet  Buffer to read the 32 bit integer from.
	 * @param offset  Offset into the buffer where the 32 bit integer starts.
	 * @return unsigned 32 bit integer as a long in the range [0-4294967295].
	 */
	@SuppressWarnings("SameParameterValue")
	private long read32(final byte[] packet, final int offset) {
		byte b0 = packet[offset];
		byte b1 = packet[offset + 1];
		byte b2 = packet[offset + 2];
		byte b3 = packet[offset + 3];

		// convert signed bytes to unsigned values
		final long v0, v1, v2, v3;
		// Turns a negative byte into its unsigned value, e.g. 0xF0 (-16) becomes 128+0x70 = 240.
		if ((b0 & 0x80) == 0x80) {
			v0 = 128 + (b0 & 0x7F);
		} else {
			v0 = b0;
		}
		if ((b1 & 0x80) == 0x80) {
			v1 = 128 + (b1 & 0x7F);
		} else {
			v1 = b1;
		}
		if ((b2 & 0x80) == 0x80) {
			v2 = 128 + (b2 & 0x7F);
		} else {
			v2 = b2;
		}
		if ((b3 & 0x80) == 0x80) {
			v3 = 128 + (b3 & 0x7F);
		} else {
			v3 = b3;
		}

		// Big-endian. The result fits in 0..4294967295, so the long never goes negative.
		return (v0 << 24) + (v1 << 16) + (v2 << 8) + v3;
	}

	/**
	 * Reads the NTP time stamp at the given offset in the buffer and returns
	 * it as a system time (milliseconds since January 1, 1970).
	 *
	 * @param packet  NTP packet to read the time stamp from.
	 * @param offset  Offset into the NTP packet the time stamp starts.
	 * @return system time (milliseconds since January 1, 1970)
	 */
	private long readTimeStamp(final byte[] packet, final int offset) {
		final long seconds = read32(packet, offset);
		final long fraction = read32(packet, offset + 4);
		// The fraction is in units of 2^-32 s, e.g. 0x80000000 gives 500 ms.
		return ((seconds - SECS_FROM_1970_TO_1900) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	/**
	 * Writes system time (milliseconds since January 1, 1970)
	 * as an NTP time stamp at the given offset in the buffer.
	 *
	 * @param buffer  Buffer to write the time stamp to.
	 * @param offset  Offset into the buffer the time stamp starts.
	 * @param time  System time
	 */
	private static void writeTimeStamp(final byte[] buffer, int offset, long time) {
		long seconds = time/1000L;
		// Example: time 1500 gives seconds 1 and milliseconds 500, so the fraction is
		// 500*2^32/1000 = 0x80000000.
		long milliseconds = time - seconds*1000L;
		seconds += SECS_FROM_1970_TO_1900;

		// write seconds in big endian format
		buffer[offset++] = (byte)(seconds >> 24);
		buffer[offset++] = (byte)(seconds >> 16);
		buffer[offset++] = (byte)(seconds >> 8);
		// Only the low 32 bits of seconds are written.
		buffer[offset++] = (byte)(seconds >> 0);

		long fraction = milliseconds * 0x100000000L / 1000L;

		// write fraction in big endian format
		buffer[offset++] = (byte)(fraction >> 24);
		buffer[offset++] = (byte)(fraction >> 16);
		buffer[offset++] = (byte)(fraction >> 8);
		// low order bits should be random data
		buffer[offset++] = (byte)(Math.random() * 255.0);
	}
}
