/*
 * Streams TS from a UDP socket, unicast or multicast depending on the URI host, through a
 * SoldatecDrm descrambler opened for that URI and program id. open binds the socket, sets the
 * receive timeout and opens the descrambler. Each read that finds the previous datagram used up
 * receives the next one into packetBuffer and descrambles it in place when it holds whole 188-byte
 * TS packets. It then hands that datagram out across as many reads as needed, and close releases
 * the group, socket and descrambler.
 */
package app.drm;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Log;
import com.soldatec.android.drm.SoldatecDrm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

/**
 * Receives TS over UDP, unicast or multicast, and passes every datagram through the SoldatecDrm
 * TS descrambler.
 */
public final class UdpDataSource extends BaseDataSource
{
    public static final class UdpSourceException extends IOException
    {
        public UdpSourceException(IOException cause)
        {
            super(cause);
        }
    }

    /**
     * The packet wraps packetBuffer, so receive, the descrambler and the copy out all work on the
     * same bytes.
     */
    public final DatagramPacket packet;
    public final byte[] packetBuffer;
    public final int timeoutMs;
    public final int programId;

    public Uri uri;
    public InetAddress address;
    public InetSocketAddress socketAddress;
    public DatagramSocket socket;
    public MulticastSocket multicastSocket;
    public boolean opened;

    /**
     * remaining counts the bytes of the current datagram not yet read; packetLength is its full
     * size after descrambling.
     */
    public int remaining;
    public int packetLength = 0;
    /**
     * A value of -1 means no descrambler is open; close checks this before closing one.
     */
    public int descramblerHandle = -1;

    public UdpDataSource(int packetSize, int timeoutMillis, int programId)
    {
        super(/* isNetwork= */ true);

        this.programId = programId;
        this.timeoutMs = timeoutMillis;
        packetBuffer = new byte[packetSize];
        packet = new DatagramPacket(packetBuffer, 0, packetSize);
    }

    @Override
    public Uri getUri()
    {
        return uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws UdpSourceException
    {
        Log.i("panudpdatasource", "open data panudp datasource: "+dataSpec.uri);

        uri = dataSpec.uri;

        String host = uri.getHost();
        int port = uri.getPort();

        // The transfer is only marked started after the descrambler opens, so a failed open never
        // reports a started transfer.
        transferInitializing(dataSpec);
        try {
            address = InetAddress.getByName(host);
            socketAddress = new InetSocketAddress(address, port);
            if (address.isMulticastAddress()) {
                multicastSocket = new MulticastSocket(socketAddress);
                multicastSocket.joinGroup(address);
                socket = multicastSocket;
            } else {
                socket = new DatagramSocket(socketAddress);
            }
        } catch (IOException e) {
            throw new UdpSourceException(e);
        }

        try {
            // A receive that waits longer than timeoutMs throws SocketTimeoutException, which
            // surfaces as UdpSourceException; 0 waits without limit.
            socket.setSoTimeout(timeoutMs);
        } catch (SocketException e) {
            throw new UdpSourceException(e);
        }

        String url = uri.toString();
        int handle = SoldatecDrm.getInst()
                .openTSDescrambler(url, programId);

        // Negative handles are error codes and abort the open after the socket is already bound;
        // close still releases that socket.
        if(handle < 0)
        {
            Log.e("panudpdatasource", "Error "+handle+" opening TSDescr with url "
                    +url);
            throw new UdpSourceException(new IOException("open TSDescr failed: "+
                    handle+", url: "+url));
        }
        descramblerHandle = handle;
        opened = true;
        transferStarted(dataSpec);

        Log.i("panudpdatasource", "Opened TSDescr "+descramblerHandle+": "+url);
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws UdpSourceException
    {
        int result = 0;
        // A request for zero bytes returns 0 without receiving a datagram.
        if (readLength <= 0)
        {
            return result;
        }
        else if (remaining == 0)
        {
            try
            {
                socket.receive(packet);
            }
            catch (IOException e)
            {
                throw new UdpSourceException(e);
            }

            int len = packet.getLength() /* valid data */;
            if(len != 0)
            {
                // For example, 1316 bytes (seven TS packets) is descrambled, while 1000 bytes is
                // logged and served as received.
                if (len % TsExtractor.TS_PACKET_SIZE != 0)
                {
                    Log.e("panudpdatasource", "Data not a multiple of 188: " + len);
                }
                else
                {
                    // The descrambler rewrites packetBuffer and returns the length to serve; a
                    // negative code leaves nothing to read from this datagram.
                    len = SoldatecDrm.getInst().enqueueDequeueTSDescrData(
                            descramblerHandle, packetBuffer, len);

                    if(len < 0)
                    {
                        Log.e("panudpdatasource", "error " + len
                                + " enqueue/dequeue TSDescr "+descramblerHandle);
                        len = 0;
                    }
                }
            }
            packetLength = len;
            remaining = len;
            bytesTransferred(len);
        }

        // This is the offset into the datagram: with packetLength 1316 and 516 remaining after an
        // 800-byte read, copying resumes at 800.
        int offs = packetLength - remaining;
        if(offs < 0)
        {
            Log.e("panudpdatasource", "invalid offset "+offs+", pktlen: "+packetLength);
            offs = 0;
        }

        result = Math.min(remaining, readLength);

        System.arraycopy(packetBuffer, offs, buffer, offset, result);
        remaining -= result;
        return result;
    }

    @Override
    public void close()
    {
        uri = null;
        // The group is left before the socket closes, and a failure here is ignored so cleanup
        // continues.
        if (multicastSocket != null) {
            try {
                multicastSocket.leaveGroup(address);
            } catch (IOException e) {
                // Do nothing.
            }
            multicastSocket = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if(descramblerHandle > -1)
        {
            int result = SoldatecDrm.getInst().closeTSDescrambler(descramblerHandle);
            if(result != 0)
                Log.e("panudpdatasource", "Error "+result+" closing TSDescr "+
                        descramblerHandle);
            Log.i("panudpdatasource", "Closed TSDescr "+descramblerHandle);
            descramblerHandle = -1;
        }
        address = null;
        socketAddress = null;
        // Clearing remaining makes the first read after a reopen receive a fresh datagram.
        remaining = 0;
        // transferEnded pairs with transferStarted, which only a completed open triggers.
        if (opened) {
            opened = false;
            transferEnded();
        }
    }
}
