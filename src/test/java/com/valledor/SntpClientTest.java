/*
 * Runs SntpClient against a local UDP socket on port 123. In one test a thread answers each
 * request with times an hour ahead, and the client's offset must follow. In the other, nothing
 * reads the socket, so the request must time out and report failure.
 */
package com.valledor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class SntpClientTest {

    /**
     * Writes a time in big-endian NTP form: seconds since 1900, found by adding the 2,208,988,800
     * seconds between 1900 and 1970, then the fraction of a second in units of 2^-32. For 1,500 ms
     * the seconds are 2,208,988,801 and the fraction is 500 × 2^32 / 1000 = 0x80000000.
     */
    private static void putTimestamp(byte[] b, int offset, long millis) {
        long seconds = millis / 1000L + 2208988800L;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (seconds >> (24 - 8 * i));
            b[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    /** A time server on this machine (port 123, as the client asks) runs an hour ahead. */
    @Test
    public void takesTheServersTimeAcrossTheRoundTrip() throws Exception {
        final long ahead = 3_600_000L;
        try (final DatagramSocket server = new DatagramSocket(123, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try {
                    while (true) {
                        byte[] b = new byte[48];
                        DatagramPacket request = new DatagramPacket(b, b.length);
                        server.receive(request);
                        // Copies the client's transmit time into the originate field, as a server
                        // does in its reply.
                        System.arraycopy(b, 40, b, 24, 8);
                        long now = System.currentTimeMillis() + ahead;
                        // The receive and transmit times are both set to now plus an hour.
                        putTimestamp(b, 32, now);
                        putTimestamp(b, 40, now);
                        server.send(new DatagramPacket(b, b.length, request.getSocketAddress()));
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            // As a daemon the thread cannot keep the test JVM alive; it ends when closing the
            // socket makes receive throw.
            answer.setDaemon(true);
            answer.start();
            SntpClient client = new SntpClient();
            boolean answered = client.requestTime("127.0.0.1", 5000);
            assertTrue(answered);
            // The offset is expected to run about an hour past the local clock, with 2 seconds
            // allowed for the round trip.
            long offset = client.getOffsetMillis() - System.currentTimeMillis();
            assertTrue(String.valueOf(offset), Math.abs(offset - ahead) < 2_000L);
        }
    }

    @Test
    public void noAnswerInTimeIsAFailure() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(123, InetAddress.getLoopbackAddress())) {
            // Nothing reads this socket, so no reply comes within the 500 ms given.
            assertFalse(new SntpClient().requestTime("127.0.0.1", 500));
        }
    }
}
