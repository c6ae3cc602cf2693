/*
 * Tracks the address and reachability of a set-top box and discovers boxes on the local network
 * over UDP. An address given to setAddress or setManualAddress is checked as IPv4, stored in
 * SharedPrefs and pinged through RequestManager on the UI thread. The ping result comes back
 * through onRequestFinished or onRequestError, which switch mConnState and notify a weakly held
 * Listener. Separately, startUDP starts a receive thread that parses datagrams into StbModel
 * entries, sends hellos repeatedly on the GDX thread and schedules a single empty-result callback;
 * stopUDP closes the socket and cancels both scheduled runnables.
 */
package tv.privara.frontstagesdk.network;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.model.StbModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Ipv4AddressValidator;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.UiRequestResultReceiver;

// UDP broadcast used for searching a STB within a local network
public class StbController implements RequestResultReceiver {

    /**
     * Notified after every ping success, ping failure and reset. It is held only through a
     * WeakReference, so the caller must keep its own strong reference or the notifications
     * silently stop.
     */
    public interface Listener {
        void onStbStateChanged(StbController stb);
    }

    /** Called when STBs become available. Execution is on GDX thread. */
    public interface StbAvailableListener {
        void onStbAvailable(List<StbModel> stb);
    }

    /**
     * Port, hello resend interval and not-found delay are read from integer resources once, when
     * the class is initialized.
     */
    private static final int PORT = MiscHelper.getInt(R.integer.udp_receive_port);
    private static final int SEND_INTERVAL = MiscHelper.getInt(R.integer.udp_send_interval);
    private static final int NOT_FOUND_DELAY = MiscHelper.getInt(R.integer.udp_not_found_delay);

    /**
     * Null means not yet loaded, and getAddress then reads the last address from SharedPrefs;
     * volatile because it may be read off the UI thread.
     */
    private volatile String mAddress;

    /**
     * Id of the ping currently awaited. Results carrying any other id are ignored, so an older
     * ping for a previous address cannot change mConnState.
     */
    private String mPingRequestId;
    private UiRequestResultReceiver mResultReceiver;
    private WeakReference<Listener> mListenerRef;
    private volatile ConnState mConnState = ConnState.UNKNOWN;

    private StbAvailableListener mStbAvailableListener = null;
    /**
     * Synchronized because the receive thread adds entries while GDX-thread code copies them.
     * StbModel equality decides what counts as a duplicate box.
     */
    private Set<StbModel> mAvailableStb = Collections.synchronizedSet(new HashSet<StbModel>());

    /**
     * Written by the receive thread and closed from stopUDP on another thread, hence volatile.
     */
    private volatile DatagramSocket mSocket = null;
    private volatile boolean mUDPRunning = false;

    StbController() {
    }

    /**
     * The address is persisted as the manual one only after it passes validation; an invalid
     * address changes nothing and returns false.
     */
    public boolean setManualAddress(String address) {
        if(setAddress(address)){
            storeManualAddress(address);
            return true;
        }
        return false;
    }

    public String getManualAddress() {
        return SharedPrefs.getStbManualAddress("");
    }

    /**
     * True only means the address passed validation. The ping itself runs later on the UI thread,
     * and its outcome arrives asynchronously through the Listener.
     */
    public boolean setAddress(String address) {
        if(Ipv4AddressValidator.isAddressValid(address)){
            ping(address);
            return true;
        }
        return false;
    }

    public boolean isPinged(){
        return mConnState == ConnState.PINGED;
    }

    // don't call it too often
    public boolean ping(){
        // Re-pings the remembered address and returns false when that address fails validation.
        return setAddress(getAddress());
    }

    public String getAddress(){
        if(mAddress == null){
            mAddress = SharedPrefs.getStbLastAddress("");
        }
        return mAddress;
    }

    // RequestResultReceiver methods are called on UI-thread
    /// RequestResultReceiver
    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestId, Object requestResult,
                                  long responseId, int cacheMode) {
        // Success marks the box PINGED and clears the id, so a duplicate delivery for the same
        // request is ignored.
        if(requestId.equals(mPingRequestId)){
            mConnState = ConnState.PINGED;
            mPingRequestId = null;
            onStateChanged();
        }
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode error,
                               long responseId, int cacheMode) {
        if(requestId.equals(mPingRequestId)){
            mConnState = ConnState.UNKNOWN;
            mPingRequestId = null;
            onStateChanged();
        }
    }
    /// RequestResultReceiver

    public void reset(){
        // Forgets the address both in memory and in prefs. Clearing mPingRequestId makes the
        // result of any ping still in flight fail the id check.
        Log.trace(Log.CONTROLLER);
        MiscHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeAddress(null);
                mConnState = ConnState.UNKNOWN;
                mPingRequestId = null;
                clearResultReceiver();
                onStateChanged();
            }
        });
    }

    private void ping(final String address) {
        Log.trace(Log.CONTROLLER, getAddress(), mConnState);
        MiscHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // do only if new address differs from last address
                if(!address.equalsIgnoreCase(getAddress())){
                    RequestManager.cancelRequestsByIds(mPingRequestId);
                    mPingRequestId = null;
                    storeAddress(address);
                }
                // getResultReceiver creates a fresh receiver when reset has destroyed the previous
                // one.
                mPingRequestId = RequestManager.pingStb(address, getResultReceiver(), StbController.this);
            }
        });
    }

    private void storeAddress(String address) {
        mAddress = address;
        SharedPrefs.setStbLastAddress(address);
    }

    private void storeManualAddress(String address) {
        SharedPrefs.setStbManualAddress(address);
    }

    private void onStateChanged(){
        Listener listener = getListener();
        if(listener != null){
            listener.onStbStateChanged(this);
        }
    }

    private Listener getListener(){
        return mListenerRef != null ? mListenerRef.get() : null;
    }

    public void setListener(Listener listener){
        mListenerRef = new WeakReference<Listener>(listener);
    }

    private DetachableRequestResultReceiver getResultReceiver(){
        if(mResultReceiver == null){
            mResultReceiver = new UiRequestResultReceiver(this);
        }
        return mResultReceiver;
    }

    private void clearResultReceiver(){
        // The field is nulled before destroy, so a later getResultReceiver never hands out the
        // destroyed instance.
        final DetachableRequestResultReceiver receiver = mResultReceiver;
        mResultReceiver = null;
        if(receiver != null){
            receiver.destroy();
        }
    }

    ////// UDP

    // thread
    private Runnable mUDPReceiveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If binding PORT fails, the thread ends and nothing is discovered; the not-found
                // callback still reports an empty list.
                mSocket = new DatagramSocket(PORT);
            } catch (SocketException e) {
                Log.e(Log.NETWORK, "udp receive thread error: " + e);
                return;
            }
            // stopUDP may run before the socket exists and so cannot close it; this check closes
            // it here instead.
            if(!mUDPRunning){
                mSocket.close();
                return;
            }
            Log.i(Log.NETWORK, "udp receive thread start");

            // stopUDP closing the socket makes receive throw. The exception is logged, isClosed is
            // then true, and the loop exits.
            while(!mSocket.isClosed()){
                try {
                    // A datagram longer than 1024 bytes is truncated, and the resulting broken
                    // JSON is dropped by the parse below.
                    final byte[] data = new byte[1024];
                    final DatagramPacket packet = new DatagramPacket(data, data.length);

                    mSocket.receive(packet);
                    final String message = new String(packet.getData(), 0, packet.getLength());
                    final String address = packet.getAddress().getHostAddress();
                    Log.i(Log.NETWORK, "received udp: " + message);

                    // parse message
                    final StbModel stbInfo;
                    StbModel tmp;
                    try {
                        tmp = new StbModel(message);
                        tmp.setIpAddress(address);
                    } catch (JSONException ignored) {
                        tmp = null;
                    }

                    stbInfo = tmp;

                    // Only a newly seen box notifies the listener, and the listener always
                    // receives a snapshot of the whole set rather than just the new entry.
                    if(stbInfo != null && !mAvailableStb.contains(stbInfo)){
                        mAvailableStb.add(stbInfo);

                        GdxHelper.runOnGdxThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the GDX task runs, so tasks still
                                // queued after stopUDP deliver nothing.
                                if(mStbAvailableListener != null){
                                    mStbAvailableListener.onStbAvailable(new ArrayList<>(mAvailableStb));
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.i(Log.NETWORK, "udp receive thread stop: " + e);
                }
            }
            mSocket.close();
        }
    };

    private Runnable mUDPSendHelloRunnable = new Runnable() {
        @Override
        public void run() {
            RequestManager.sendUDPHello(this);
            // Reschedules itself every SEND_INTERVAL until stopUDP removes it.
            GdxHelper.runOnGdxThread(this, SEND_INTERVAL);
        }
    };

    private Runnable mNotFoundRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once, NOT_FOUND_DELAY after startUDP, and reports an empty list only if no box
            // has been found by then.
            if(mStbAvailableListener != null && mAvailableStb.isEmpty()){
                mStbAvailableListener.onStbAvailable(Collections.<StbModel>emptyList());
            }
        }
    };

    // start udp
    public void startUDP(StbAvailableListener stbAvailableListener){
        mStbAvailableListener = stbAvailableListener;
        mUDPRunning = true;

        // start receive thread and hello sending
        new Thread(mUDPReceiveRunnable).start();
        // The first hello is sent immediately on the calling thread; later ones run on the GDX
        // thread.
        mUDPSendHelloRunnable.run();
        GdxHelper.runOnGdxThread(mNotFoundRunnable, NOT_FOUND_DELAY);
    }

    // stop udp
    public void stopUDP(){
        // Discovered boxes are kept; only resetUDP clears them.
        mStbAvailableListener = null;
        mUDPRunning = false;
        if(mSocket != null && !mSocket.isClosed()){
            mSocket.close();
        }
        GdxHelper.removeRunnable(mUDPSendHelloRunnable);
        GdxHelper.removeRunnable(mNotFoundRunnable);
    }

    public void resetUDP() {
        // Without this, a box seen in an earlier search never triggers onStbAvailable again,
        // because only new entries notify.
        mAvailableStb.clear();
    }

    public List<StbModel> getAvailableStbs(){
        return new ArrayList<StbModel>(mAvailableStb);
    }
    /////// UDP

    private enum ConnState { UNKNOWN, PINGED }
}
