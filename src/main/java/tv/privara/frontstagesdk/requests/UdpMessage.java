/*
 * Broadcasts a text message as a single UDP datagram on the local network, to a port read from an
 * integer resource when the class loads. The broadcast address is derived from the Wi-Fi DHCP
 * details. When those details are unavailable, it falls back to the all-ones address.
 */
package tv.privara.frontstagesdk.requests;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;

public class UdpMessage extends BaseRequest<Void> {

    private static final String NAME = "UDP";
    private static final int PORT = MiscHelper.getInt(R.integer.udp_send_port);

    private final String mData;

    public UdpMessage(final String data) {
        super(NAME, data);
        mData = data;
    }

    @Override
    public Void execute() throws Exception {
        send(mData);
        Log.i(Log.NETWORK, "sent udp: " + mData);
        return null;
    }

    public void send(String msg) throws IOException {
        DatagramSocket c = new DatagramSocket();
        try {
            // Broadcast must be enabled on the socket before it can send to a broadcast address.
            c.setBroadcast(true);

            byte[] sendData = msg.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(), PORT);
            c.send(sendPacket);
        } finally {
            c.close();
        }
    }

    InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) TheApplication.getApp().
                getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; ++k) {
            // The lowest byte goes first, matching the order in which DhcpInfo packs the address
            // into an int.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }
}
