/*
 * Opens a WebSocket connection to the given address, using the URI and headers the config manager
 * builds for it. When data was supplied, it sends that data as one message before closing; with no
 * data, the connection alone serves as the ping. The request name is chosen from the data at
 * construction. Errors reported to the inner client's callbacks are rethrown by execute after the
 * connection closes; otherwise the address is returned.
 */
package tv.privara.frontstagesdk.requests;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.SyncWebSocketSender;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.Log;

public class StbRequest extends BaseRequest<String> {

    public static final String PING = "stbPing";
    public static final String DATA = "stbData";

    private final String mAddress;
    private final String mData;

    public StbRequest(final String address, final String data) {
        super((data != null) ? DATA : PING, address);
        mAddress = address;
        mData = data;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String execute() throws Exception {
        Log.traceIf(Log.REQUEST, mData == null, mAddress, "ping");
        Log.traceIf(Log.REQUEST, mData != null, mAddress, mData);

        StbClient client = new StbClient(mAddress);
        // If the blocking connect fails, nothing is sent, and the error recorded by the callbacks
        // is checked below.
        if (client.connectBlocking()) {
            try {
                if (mData != null) {
                    client.send(mData);
                }
            } finally {
                // Closing in finally releases the socket even when send throws.
                client.close();
            }
        }
        if (client.getLastError() != null) {
            throw client.getLastError();
        }
        return mAddress;
    }

    private static class StbClient extends SyncWebSocketSender {

        /**
         * Holds the last error reported by either callback. A later error replaces an earlier one,
         * and null means none occurred.
         */
        private Exception mLastError;

        public StbClient(String baseUri) {
            this(TheApplication.getConfigManager().makeStbUri(baseUri),
                    TheApplication.getConfigManager().makeStbConnHeaders());
        }

        public StbClient(URI serverUri, Map<String, String> connHeaders) {
            super(serverUri, new Draft_17()
                    , connHeaders, 8000, 8000);
        }

        public Exception getLastError() {
            return mLastError;
        }

        @Override
        public void onOpen(ServerHandshake handshakeData) {
            Log.trace(Log.REQUEST, getURI());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.trace(Log.REQUEST, getURI(), code, reason, "remote?", remote);
        }

        @Override
        public void onConnectionError(Exception ex) {
            Log.w(Log.REQUEST, ex);
            mLastError = ex;
        }

        @Override
        public void onError(Exception ex) {
            Log.w(Log.REQUEST, ex);
            mLastError = ex;
        }
    }
}
