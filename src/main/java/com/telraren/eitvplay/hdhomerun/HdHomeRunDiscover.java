package com.telraren.eitvplay.hdhomerun;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Finds an HDHomeRun device on the local network with a single UDP broadcast, and keeps the
 * address of the first device that answers.
 */
public class HdHomeRunDiscover {

    private final String TAG = "HdHomeRunDiscover";

    private final int PORT                      = 65001;
    private final int SOCKET_TIMEOUT            = 2000;  // 2 seconds


    /**
     * IP address of the last discovered device.
     */
    private String stbIpAddress = "";

    /**
     * An empty address means that no discovery has succeeded yet.
     */
    public boolean isDeviceFound(){
        return !stbIpAddress.isEmpty();
    }

    public HdHomeRunDiscover() {}

    /**
     * Blocks for up to SOCKET_TIMEOUT while waiting for a reply, so it must not run on the main
     * thread.
     */
    public void findDevices()
    {
        // The socket is closed however discovery ends.
        try (DatagramSocket socket = new DatagramSocket())
        {
            socket.setBroadcast(true);

            // Discovery request packet
            byte[] sendData = new byte[14];
            sendData[0]  = 0;
            sendData[1]  = 2;
            sendData[2]  = 0;
            sendData[3]  = 6;
            sendData[4]  = 1;
            sendData[5]  = 4;
            sendData[6]  = (byte) 0xFF;
            sendData[7]  = (byte) 0xFF;
            sendData[8]  = (byte) 0xFF;
            sendData[9]  = (byte) 0xFF;
            sendData[10] = 76;
            sendData[11] = 32;
            sendData[12] = (byte) 0xCB;
            sendData[13] = 78;

            // The limited broadcast address reaches every host on the local segment; setBroadcast
            // above is required before sending to it. The system property hdhomerun.discover.address
            // points discovery at another address (a stand-in tuner in runs and tests).
            InetAddress broadcast = InetAddress.getByName(System.getProperty("hdhomerun.discover.address", "255.255.255.255"));
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, PORT);
            socket.send(sendPacket);
            Log.d(TAG, "Sending broadcast message...");

            byte[] recvData = new byte[512];
            DatagramPacket receivePacket = new DatagramPacket(recvData, recvData.length);
            socket.setSoTimeout(SOCKET_TIMEOUT);

            try {
                // Only the first reply is read, so with several devices the one found depends on
                // which answers first.
                socket.receive(receivePacket);
                Log.d(TAG, "Answer received from: " + receivePacket.getAddress().getHostAddress());

                stbIpAddress = receivePacket.getAddress().getHostAddress();
            }
            catch (SocketTimeoutException e) {
                Log.d(TAG, "No device found!");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception while discovering device", e);
        }
    }

    public String getStbIpAddress() {
        return stbIpAddress;
    }
}
