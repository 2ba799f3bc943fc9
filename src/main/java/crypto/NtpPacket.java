package crypto;

public class NtpPacket {
	public long timeMillis;

	// reads an unsigned 32-bit big-endian value
	public final long readUInt32(byte[] builder, int frontIndex) {
		long b1 = builder[frontIndex];
		long b2 = builder[frontIndex+1];
		long b3 = builder[frontIndex+2];
		long b4 = builder[frontIndex+3];
		// convert signed bytes to unsigned values
		if ((b1 & 0x80) == 0x80) {
			b1 = 128 + (b1 & 0x7f);
		}
		if ((b2 & 0x80) == 0x80) {
			b2 = 128 + (b2 & 0x7f);
		}
		if ((b3 & 0x80) == 0x80) {
			b3 = 128 + (b3 & 0x7f);
		}
		if ((b4 & 0x80) == 0x80) {
			b4 = 128 + (b4 & 0x7f);
		}

		return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
	}

	// converts an NTP timestamp (seconds and fraction since 1900) to milliseconds since 1970
	public final long readTimestamp(byte[] builder, int frontIndex) {
		long seconds = readUInt32(builder, frontIndex);
		long fraction = readUInt32(builder, frontIndex + 4);
		return ((seconds - SECONDS_1900_TO_1970) * 1000)
				+ ((fraction * 1000L) / 0x100000000L);

	}

	/** NTP Port */
	public static final int NTP_PORT = 123;

	/** NTP Buffer size */
	public static final int NTP_PACKET_SIZE = 48;

	/** Seconds between 1900 and 1970 */
	public final static long SECONDS_1900_TO_1970 = ((365L * 70) + 17) * 24 * 60 * 60;

	public static final int ORIGINATE_POINT = 24;
	public static final int RECEIVE_POINT = 32;
	public static final int TRANSMITTER_POINT = 40;
}
