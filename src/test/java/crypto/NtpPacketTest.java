package crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reading the server's NTP timestamps into milliseconds since 1970. */
public class NtpPacketTest {

    @Test
    public void unsignedBytesAreReadBigEndian() {
        NtpPacket packet = new NtpPacket();
        byte[] buf = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x12, 0x34, (byte) 0x80, 0x01};
        assertEquals(0xFFFFFFFFL, packet.readUInt32(buf, 0));
        assertEquals(0x12348001L, packet.readUInt32(buf, 4));
    }

    @Test
    public void timestampCountsFrom1970WithTheFractionInMillis() {
        long seconds = NtpPacket.SECONDS_1900_TO_1970 + 1;
        byte[] buf = new byte[NtpPacket.NTP_PACKET_SIZE];
        buf[NtpPacket.RECEIVE_POINT] = (byte) (seconds >> 24);
        buf[NtpPacket.RECEIVE_POINT + 1] = (byte) (seconds >> 16);
        buf[NtpPacket.RECEIVE_POINT + 2] = (byte) (seconds >> 8);
        buf[NtpPacket.RECEIVE_POINT + 3] = (byte) seconds;
        buf[NtpPacket.RECEIVE_POINT + 4] = (byte) 0x80; // half a second
        assertEquals(2208988800L, NtpPacket.SECONDS_1900_TO_1970);
        assertEquals(1500L, new NtpPacket().readTimestamp(buf, NtpPacket.RECEIVE_POINT));
    }
}
