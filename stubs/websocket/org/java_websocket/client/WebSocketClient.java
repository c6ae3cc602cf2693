// Stand-in for Java-WebSocket's WebSocketClient as patched for SyncWebSocketSender: a blocking socket driven by the caller over the 1.3.4 engine.
package org.java_websocket.client;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidHandshakeException;
import org.java_websocket.handshake.HandshakeImpl1Client;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Client side of one connection. Nothing runs on its own thread: subclasses move the engine's
 * queued bytes with {@link #sendBuffer} and feed replies read from {@link #istream} to the engine.
 */
public abstract class WebSocketClient extends WebSocketAdapter {

    /** Ready states of the engine, by the same names. */
    public enum READYSTATE { NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED }

    protected final URI uri;
    protected final WebSocketImpl engine;
    protected Socket socket;
    protected InputStream istream;
    private OutputStream ostream;
    private final Map<String, String> headers;
    private final int connectTimeout;

    public WebSocketClient(URI serverUri, Draft draft, Map<String, String> httpHeaders, int connectTimeout) {
        this.uri = serverUri;
        this.headers = httpHeaders;
        this.connectTimeout = connectTimeout;
        engine = new WebSocketImpl(this, draft);
    }

    public URI getURI() {
        return uri;
    }

    public READYSTATE getReadyState() {
        return READYSTATE.valueOf(engine.getReadyState().name());
    }

    /** Opens the socket (ws scheme; port 80 when the URI names none). */
    protected void makeConnection() throws IOException {
        int port = uri.getPort() != -1 ? uri.getPort() : 80;
        socket = new Socket();
        socket.connect(new InetSocketAddress(uri.getHost(), port), connectTimeout);
        // The server ends the closing handshake by closing the stream; the engine learns of it here.
        istream = new FilterInputStream(socket.getInputStream()) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n == -1) engine.eot();
                return n;
            }
        };
        ostream = socket.getOutputStream();
    }

    /**
     * Opens the socket and queues the opening handshake in the engine. Returns false, after
     * onConnectionError or onError, when either fails.
     */
    public boolean connectWithHandshake() {
        try {
            makeConnection();
        } catch (IOException e) {
            onConnectionError(e);
            return false;
        }
        String path = uri.getRawPath();
        if (path == null || path.isEmpty()) path = "/";
        if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
        HandshakeImpl1Client handshake = new HandshakeImpl1Client();
        handshake.setResourceDescriptor(path);
        handshake.put("Host", uri.getPort() != -1 ? uri.getHost() + ":" + uri.getPort() : uri.getHost());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                handshake.put(header.getKey(), header.getValue());
            }
        }
        try {
            engine.startHandshake(handshake);
        } catch (InvalidHandshakeException e) {
            onError(e);
            return false;
        }
        return true;
    }

    /** Writes one buffer taken from the engine's out queue to the socket. */
    public void sendBuffer(ByteBuffer buffer) throws IOException {
        ostream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
        ostream.flush();
    }

    public void send(String text) throws NotYetConnectedException {
        engine.send(text);
    }

    public void send(byte[] data) throws NotYetConnectedException {
        engine.send(data);
    }

    public void send(ByteBuffer bytes) throws IllegalArgumentException, NotYetConnectedException {
        engine.send(bytes);
    }

    /** The socket could not be opened; by default this is reported as an error. */
    public void onConnectionError(Exception ex) {
        onError(ex);
    }

    public abstract void onOpen(ServerHandshake handshakedata);

    public abstract void onMessage(String message);

    public abstract void onClose(int code, String reason, boolean remote);

    public abstract void onError(Exception ex);

    @Override
    public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
        onOpen((ServerHandshake) handshake);
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, String message) {
        onMessage(message);
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, ByteBuffer blob) {
    }

    @Override
    public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            onError(e);
        }
        onClose(code, reason, remote);
    }

    @Override
    public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
    }

    @Override
    public void onWebsocketError(WebSocket conn, Exception ex) {
        onError(ex);
    }

    @Override
    public void onWriteDemand(WebSocket conn) {
        // The caller drains the out queue itself.
    }

    @Override
    public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
        return socket != null ? (InetSocketAddress) socket.getLocalSocketAddress() : null;
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
        return socket != null ? (InetSocketAddress) socket.getRemoteSocketAddress() : null;
    }
}
