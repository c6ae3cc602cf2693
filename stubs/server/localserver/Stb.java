// Stand-in for the set-top box (a device): answers the app's UDP discovery hello and takes its follow-me WebSocket commands.
package localserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The set-top box: a UDP socket on 127.0.0.1:udp_send_port answering each hello with the box's
 * description to the sender's address at udp_receive_port, and a WebSocket server on
 * 127.0.0.1:tvbox_port speaking tvbox_protocol that logs the cast commands.
 */
final class Stb {
    final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final DatagramSocket udp;
    private final Ws ws;

    Stb(int udpPort, int replyPort, int wsPort, String protocol, long householdId) throws IOException {
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        JsonObject hello = new JsonObject();
        hello.addProperty("hello", householdId);
        // The box's hardware address is fixed here, so every run reports the same one, where a
        // real set-top box would send its own.
        hello.addProperty("macaddr", "02:00:00:00:00:01");
        hello.addProperty("vendor", "LocalServer STB");
        byte[] reply = hello.toString().getBytes(StandardCharsets.UTF_8);
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    udp.receive(in);
                    InetAddress from = in.getAddress();
                    System.out.println("[stb] hello from " + from.getHostAddress() + ": "
                            + new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                    // Only senders on the loopback interface get the reply; a hello from any other
                    // address is logged and left unanswered.
                    if (from.isLoopbackAddress()) udp.send(new DatagramPacket(reply, reply.length, from, replyPort));
                } catch (IOException e) {
                    if (!udp.isClosed()) System.out.println("[stb] udp: " + e);
                }
            }
        }, "stb-udp");
        t.setDaemon(true);
        t.start();
        ws = new Ws(new InetSocketAddress("127.0.0.1", wsPort), protocol);
        ws.start();
        try {
            if (!ws.started.await(5, TimeUnit.SECONDS) || ws.failure != null) {
                udp.close();
                throw new IOException("set-top box WebSocket on port " + wsPort + " did not start", ws.failure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    void close() {
        udp.close();
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The follow-me endpoint: one connection per command (a ping is a connection without one). */
    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        private final String protocol;

        Ws(InetSocketAddress address, String protocol) {
            super(address);
            this.protocol = protocol;
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
                throws InvalidDataException {
            ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            if (protocol.equals(request.getFieldValue("Sec-WebSocket-Protocol"))) builder.put("Sec-WebSocket-Protocol", protocol);
            return builder;
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            System.out.println("[stb] connected: " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // Commands are only logged and kept in the commands list for later checks; nothing is
            // cast or played as on a real box.
            System.out.println("[stb] command: " + message);
            commands.add(message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            System.out.println("[stb] websocket: " + e);
            if (conn == null) {
                failure = e;
                started.countDown();
            }
        }
    }
}
