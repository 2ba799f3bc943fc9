package crypto;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpTask extends AsyncTask<Void, Void, Long> {

	public interface Callback {
		void onNetworkTime(Long networkMillis);
	}

	public Callback owner;

	public void setOwner(Callback value) {
		owner = value;
	}

	@Override
	public Long doInBackground(Void... params) {
		long networkTimeMillis;
		NtpPacket sendPacket = new NtpPacket();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(20000);

			String host = "time.example";
			InetAddress address = InetAddress.getByName(host);
			byte[] buf = new byte[NtpPacket.NTP_PACKET_SIZE];

			DatagramPacket packet = new DatagramPacket(buf, buf.length, address,
					NtpPacket.NTP_PORT);

			// set mode = 3 (client) and version = 3.
			// mode is in the 3 least significant bits,
			// version is in the 3 next bits.
			buf[0] = 0x1B;

			// get transmit timestamp (it is time when request is sent in client
			// time). It is 8 bytes long, at position 40.
			long requestMillis = System.currentTimeMillis();
			long requestMillis_2 = SystemClock.elapsedRealtime();
			long requestTicks = requestMillis / 1000;
			long requestTicks_2 = requestMillis - 1000 * requestTicks;
			// NTP seconds are counted from 1900
			long ntpSeconds = requestTicks + NtpPacket.SECONDS_1900_TO_1970;

			// Transmit time
			buf[40] = (byte) (ntpSeconds >> 24);
			buf[41] = (byte) (ntpSeconds >> 16);
			buf[42] = (byte) (ntpSeconds >> 8);
			buf[43] = (byte) ntpSeconds;
			buf[44] = (byte) (((requestTicks_2 * 0x100000000L) / 1000) >> 24);
			buf[45] = (byte) (((requestTicks_2 * 0x100000000L) / 1000) >> 16);
			buf[46] = (byte) (((requestTicks_2 * 0x100000000L) / 1000) >> 8);
			buf[47] = (byte) (Math.random() * 255.0);

			// send the request to the server (server will hopefully respond
			// soon)
			socket.send(packet);

			// our only socket is blocking, receive will wait for server
			// response or timeout
			packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			// Immediately record the incoming timestamp
			long clock_afterMillis = SystemClock.elapsedRealtime();
			// Elapsed time = arrival t-request t
			long elapsedTime = clock_afterMillis - requestMillis_2;
			// Correct clock based on the arrival time
			long arrivalMillis = requestMillis + elapsedTime; // 1970 년 1월1일에 부터 몇 밀리세컨으로 받는 시간

			socket.close();

			// offset = ((t2 - t1) + (t3 - t4)) / 2
			long sentOrRecvMillis = sendPacket.readTimestamp(buf,
					NtpPacket.ORIGINATE_POINT); // Send time by Client
			long recvModifiedMillis = sendPacket.readTimestamp(buf,
					NtpPacket.RECEIVE_POINT); // Receive time by Server
			long sentModifiedMillis = sendPacket.readTimestamp(buf,
					NtpPacket.TRANSMITTER_POINT); // Transmit time by Server
			long roundMillis = (recvModifiedMillis - sentOrRecvMillis)
					+ (sentModifiedMillis - arrivalMillis);
			long offsetMillis = roundMillis / 2;
			long serverMillis = arrivalMillis + offsetMillis;

			networkTimeMillis = serverMillis;
			sendPacket.timeMillis = networkTimeMillis;
		} catch (Exception ex) {
			networkTimeMillis = -2;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return networkTimeMillis;
	}

	@Override
	public void onPostExecute(Long length) {
		super.onPostExecute(length);
		if (owner != null) {
			owner.onNetworkTime(length);
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

}
