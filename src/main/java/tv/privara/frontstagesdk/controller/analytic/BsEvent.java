/*
 * Pooled analytics event holding the household and terminal ids, the network status and the
 * playback state that BsDbProvider.writeMedia stores. initialize fills these from the current user
 * and network before use, and recycle returns them to their unset values before the entity goes
 * back to the pool.
 */
package tv.privara.frontstagesdk.controller.analytic;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.network.NetworkStatus;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.pool.PoolEntity;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;

class BsEvent extends PoolEntity<BsEvent> {

    /**
     * Integer.MIN_VALUE marks an unset id; initialize returns false while mUid still holds it,
     * though mConnType is already set by then.
     */
    long mUid = Integer.MIN_VALUE;
    long mTid = Integer.MIN_VALUE;
    NetworkStatus mConnType;
    PlaybackState mPlaybackState = new PlaybackState();

    @Override
    protected void recycle() {
        mTid = Integer.MIN_VALUE;
        mUid = Integer.MIN_VALUE;
        mPlaybackState.reset();
        mConnType = null;
        super.recycle();
    }

    public boolean initialize() {
        final Household user = TheApplication.getAuthManager().getUser();
        if (user != null) {
            mTid = user.getActiveTerminalId();
            mUid = user.getId();
        }
        mConnType = NetworkManager.getNetworkStatus();
        if (mUid == Integer.MIN_VALUE) {
            Log.w(Log.CONTROLLER, "Bad user");
            return false;
        }
        return true;
    }

    public BsEvent set(final PlaybackState state) {
        state.copyTo(mPlaybackState);
        return this;
    }
}
