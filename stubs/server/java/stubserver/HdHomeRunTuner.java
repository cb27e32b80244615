package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Stands for an HDHomeRun network tuner on the local network: it answers the discovery packet
 * (type 0x0002) on UDP 127.0.0.1:65001 with a discovery reply (type 0x0003: device type tuner,
 * device id, base URL, CRC-32 little-endian). The app (HdHomeRunDiscover) keeps the sender's
 * address; the tuner's http side (lineup.json and the /auto/vN.N streams) is served by StubServer
 * on that address's port 80. A channel's stream is live, as a tuner's is: {@link #live} plays the
 * sample TS over and over with its clock (PTS, PCR) and continuity counters running on.
 */
final class HdHomeRunTuner {
    static final int PORT = 65001;
    private static final int DEVICE_ID = 0x1040ABCD;

    private final DatagramSocket socket;
    private final String baseUrl;

    private HdHomeRunTuner(InetAddress address, int httpPort) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(address, PORT));
        baseUrl = "http://" + address.getHostAddress() + (httpPort == 80 ? "" : ":" + httpPort);
    }

    /** Starts answering on a daemon thread. */
    static HdHomeRunTuner start(InetAddress address, int httpPort) throws SocketException {
        HdHomeRunTuner tuner = new HdHomeRunTuner(address, httpPort);
        Thread t = new Thread(tuner::serve, "stub-hdhomerun");
        t.setDaemon(true);
        t.start();
        return tuner;
    }

    void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                // Any request of type 0x0002 gets a reply; its device type and device id filter
                // tags are not read. A real tuner answers only requests whose filter matches it or
                // is a wildcard.
                if (in.getLength() >= 4 && buf[0] == 0 && buf[1] == 2) {
                    byte[] reply = reply();
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or a packet that could not be answered
            }
        }
    }

    private byte[] reply() {
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        tag(tags, 0x01, new byte[]{0, 0, 0, 1});                        // device type: tuner
        tag(tags, 0x02, new byte[]{(byte) (DEVICE_ID >> 24), (byte) (DEVICE_ID >> 16), (byte) (DEVICE_ID >> 8), (byte) DEVICE_ID});
        tag(tags, 0x2A, baseUrl.getBytes(StandardCharsets.US_ASCII));  // base URL
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(3);
        out.write(tags.size() >> 8);
        out.write(tags.size());
        out.writeBytes(tags.toByteArray());
        CRC32 crc = new CRC32();
        crc.update(out.toByteArray());
        long c = crc.getValue();
        for (int i = 0; i < 4; i++) out.write((int) (c >> (8 * i)));
        return out.toByteArray();
    }

    /** The sample MPEG-TS repeated for about {@code seconds}, its timestamps and counters continuing across the repeats. */
    static byte[] live(byte[] ts, int seconds) {
        long first = Long.MAX_VALUE, end = 0;
        java.util.Map<Integer, long[]> pes = new java.util.HashMap<>(); // pid -> first PTS, last PTS, count
        for (int i = 0; i + 188 <= ts.length; i += 188) {
            int pts = ptsAt(ts, i);
            if (pts < 0) continue;
            long v = pts(ts, pts);
            long[] p = pes.computeIfAbsent(pid(ts, i), k -> new long[]{v, v, 0});
            p[1] = v;
            p[2]++;
        }
        for (long[] p : pes.values()) {
            first = Math.min(first, p[0]);
            end = Math.max(end, p[1] + (p[2] > 1 ? (p[1] - p[0]) / (p[2] - 1) : 0));
        }
        long loop = Math.max(end - first, 90000);
        // The answer is a finite body of about `seconds` seconds, rounded up to whole repeats of
        // the sample. A real tuner's stream runs until the client disconnects.
        int loops = (int) (seconds * 90000L / loop) + 1;
        byte[] out = new byte[ts.length / 188 * 188 * loops];
        int[] cc = new int[8192];
        for (int k = 0, o = 0; k < loops; k++) {
            for (int i = 0; i + 188 <= ts.length; i += 188, o += 188) {
                System.arraycopy(ts, i, out, o, 188);
                if ((out[o + 3] & 0x10) != 0)
                    out[o + 3] = (byte) (out[o + 3] & 0xF0 | cc[pid(out, o)]++ & 0x0F);
                if ((out[o + 3] & 0x20) != 0 && (out[o + 4] & 0xFF) > 0 && (out[o + 5] & 0x10) != 0) {
                    long base = ((out[o + 6] & 0xFFL) << 25 | (out[o + 7] & 0xFF) << 17 | (out[o + 8] & 0xFF) << 9
                            | (out[o + 9] & 0xFF) << 1 | (out[o + 10] & 0xFF) >> 7) + k * loop;
                    out[o + 6] = (byte) (base >> 25);
                    out[o + 7] = (byte) (base >> 17);
                    out[o + 8] = (byte) (base >> 9);
                    out[o + 9] = (byte) (base >> 1);
                    out[o + 10] = (byte) (out[o + 10] & 0x7F | (base & 1) << 7);
                }
                int pts = ptsAt(out, o);
                if (pts >= 0) {
                    long v = (pts(out, pts) + k * loop) & 0x1FFFFFFFFL;
                    out[pts] = (byte) (out[pts] & 0xF1 | (v >> 29) & 0x0E);
                    out[pts + 1] = (byte) (v >> 22);
                    out[pts + 2] = (byte) ((v >> 14) & 0xFE | 1);
                    out[pts + 3] = (byte) (v >> 7);
                    out[pts + 4] = (byte) (v << 1 | 1);
                }
            }
        }
        return out;
    }

    private static int pid(byte[] ts, int i) {
        return (ts[i + 1] & 0x1F) << 8 | ts[i + 2] & 0xFF;
    }

    /** Offset of the PTS of the PES that starts in the packet at i, or -1. */
    private static int ptsAt(byte[] ts, int i) {
        if ((ts[i + 1] & 0x40) == 0 || (ts[i + 3] & 0x10) == 0) return -1;
        int p = i + 4 + ((ts[i + 3] & 0x20) != 0 ? 1 + (ts[i + 4] & 0xFF) : 0);
        boolean pes = p + 14 <= i + 188 && ts[p] == 0 && ts[p + 1] == 0 && ts[p + 2] == 1;
        return pes && (ts[p + 7] & 0x80) != 0 ? p + 9 : -1;
    }

    private static long pts(byte[] ts, int p) {
        return (ts[p] & 0x0EL) << 29 | (ts[p + 1] & 0xFF) << 22 | (ts[p + 2] & 0xFE) << 14 | (ts[p + 3] & 0xFF) << 7 | (ts[p + 4] & 0xFF) >> 1;
    }

    private static void tag(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.writeBytes(value);
    }
}
