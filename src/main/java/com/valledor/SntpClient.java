package com.valledor;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {
    private long offsetMillis;

    private long readUnsignedInt(byte[] buffer, int offset) {
        // Internal helper: read an unsigned big-endian int from bytes.
        int b0 = buffer[offset];
        if ((b0 & 0x80) == 0x80) b0 = 0x80 + (b0 & 0x7F);

        int b1 = buffer[offset + 1];
        if ((b1 & 0x80) == 0x80) b1 = 0x80 + (b1 & 0x7F);

        int b2 = buffer[offset + 2];
        if ((b2 & 0x80) == 0x80) b2 = 0x80 + (b2 & 0x7F);

        int b3 = buffer[offset + 3];
        if ((b3 & 0x80) == 0x80) b3 = 0x80 + (b3 & 0x7F);

        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3;
    }


    private void writeTimestamp(byte[] buffer, int offset, long time) {
        // Internal helper: encode a UTC timestamp into a packet buffer.
        // NTP counts seconds from 1900; Android uses 1970. Shift by that offset.
        long seconds = time / 1000L;
        long secondsNtpTime = seconds + 2208988800L;

        buffer[offset++] = (byte) (secondsNtpTime >> 24);
        buffer[offset++] = (byte) (secondsNtpTime >> 16);
        buffer[offset++] = (byte) (secondsNtpTime >> 8);
        buffer[offset++] = (byte) (secondsNtpTime >> 0);

        long milliseconds = time - seconds * 1000L;
        long timeFraction = milliseconds * 4294967296L / 1000L;

        buffer[offset++] = (byte) (timeFraction >> 24);
        buffer[offset++] = (byte) (timeFraction >> 16);
        buffer[offset++] = (byte) (timeFraction >> 8);
        // The lowest fraction byte is filled with a random value.
        buffer[offset] = (byte) (Math.random() * 255.0);
    }

    private long readTimestamp(byte[] buffer, int offset) {
        // Internal helper: read an NTP timestamp as milliseconds since 1970.

        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);

        return ((seconds - 2208988800L) * 1000L) + ((fraction * 1000L) / 0x100000000L);

    }

    public boolean requestTime(String host, int timeout) {
        // Asks the NTP server for the time; stores it and returns true on success.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            buffer[0] = 0x1B;
            long requestTicks = System.currentTimeMillis();
            long requestTime = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTicks);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = requestTicks + (SystemClock.elapsedRealtime() - requestTime);
            // Read each server-returned NTP timestamp from the response packet.
            long originTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            offsetMillis = responseTicks + (receiveTime - originTime + (transmitTime - responseTicks)) / 2L;

        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    public long getOffsetMillis() {
        return offsetMillis;
    }
}
