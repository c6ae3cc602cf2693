/*
 * A WebSocket client that does all its socket I/O on the calling thread instead of a background
 * loop. The engine queues outgoing frames in outQueue, and each send, connect and close step
 * drains that queue through sendBuffer. connectBlocking and closeBlocking then read and decode
 * input until the ready state changes, which marks the handshake reply or close reply as handled.
 * Failures in these steps go to onError, and during connect or close they also abort the
 * connection with ABNORMAL_CLOSE. Plain connect is disabled, so connectBlocking is the entry
 * point.
 */
package org.java_websocket.client;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public abstract class SyncWebSocketSender extends WebSocketClient {
    public SyncWebSocketSender(URI uri_, Draft draft_, Map<String,String> httpHeaders, int connectTimeout_) {
        this(uri_, draft_, httpHeaders, connectTimeout_, 0);
    }

    public SyncWebSocketSender(URI uri_, Draft draft_, Map<String,String> httpHeaders, int connectTimeout_, int readTimeoutMillis_) {
        super(uri_, draft_, httpHeaders, connectTimeout_);
        mReadTimeoutMillis = readTimeoutMillis_;
    }

    public void connect() {
        throw new UnsupportedOperationException();
    }

    public void close() throws IOException {
        closeBlocking();
    }

    /**
     * The handshake request is flushed, and the reply is read until the state leaves
     * NOT_YET_CONNECTED. The result reflects the engine state afterwards, so a rejected handshake
     * returns false.
     */
    public boolean connectBlocking() {
        if (super.connectWithHandshake() && getReadyState() == READYSTATE.NOT_YET_CONNECTED)
            try {
                sendAllData();
                recvDataWithState();
            }
            catch (Exception e) {
                onError(e);
                engine.closeConnection(CloseFrame.ABNORMAL_CLOSE, e.getMessage());
            }
        return engine.isOpen();
    }

    /**
     * The close frame is flushed and the server's reply is awaited only if engine.close actually
     * moved the state to CLOSING.
     */
    public void closeBlocking() {
        if (getReadyState() != READYSTATE.CLOSING) {
            engine.close(CloseFrame.NORMAL);
            if (getReadyState() == READYSTATE.CLOSING)
                try {
                    sendAllData();
                    recvDataWithState();
                }
                catch (Exception e) {
                    onError(e);
                    engine.closeConnection(CloseFrame.ABNORMAL_CLOSE, e.getMessage());
                }
        }
    }

    /**
     * The state is sampled on entry, so reading stops on end of stream or after the first decoded
     * chunk that changes it.
     */
    protected void recvDataWithState() throws IOException {
        byte[] buff = new byte[WebSocketImpl.RCVBUF];
        READYSTATE state = getReadyState();
        while (true) {
            int len = istream.read(buff);
            if (len == -1)
                return;
            engine.decode(ByteBuffer.wrap(buff, 0, len));
            if (getReadyState() != state)
                return;
        }
    }

    protected void makeConnection() throws IOException {
        super.makeConnection();
        // A value of 0 leaves the socket's timeout as it is.
        if (mReadTimeoutMillis > 0)
            socket.setSoTimeout(mReadTimeoutMillis);
    }

    public void send(String text) throws NotYetConnectedException {
        super.send(text);
        // The frame is written immediately on the caller's thread, and write errors are reported
        // to onError instead of thrown.
        safeSendAllData();
    }

    public void send(byte[] data) throws NotYetConnectedException {
        super.send(data);
        safeSendAllData();
    }

    public void send(ByteBuffer bytes) throws IllegalArgumentException, NotYetConnectedException {
        super.send(bytes);
        safeSendAllData();
    }

    protected ByteBuffer takeBuffer() throws InterruptedException {
        // The zero wait returns null on an empty queue, which ends the sendAllData loop instead of
        // blocking.
        return engine.outQueue.poll(0, TimeUnit.MILLISECONDS);
    }

    protected void sendAllData() throws Exception {
        ByteBuffer buffer;
        while ((buffer = takeBuffer()) != null) {
            sendBuffer(buffer);
        }
    }

    protected void safeSendAllData() {
        try {
            sendAllData();
        }
        catch (Exception e) {
            onError(e);
        }
    }

    protected final int mReadTimeoutMillis;

    @Override
    public void onOpen(ServerHandshake handshakedata) { }

    @Override
    public void onMessage(String message) { }
}
