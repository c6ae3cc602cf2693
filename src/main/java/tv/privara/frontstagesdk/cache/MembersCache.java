/*
 * Keeps the account's member list, an optional authorized member id and a remembered member whose
 * access checks stay usable for an hour. The list is replaced wholesale from a getMemberList
 * response and edited locally after add, edit and delete requests succeed; each of those three
 * first forgets the remembered member. Operation results go to a weakly held caller callback, with
 * a caller-supplied token passed back. Network errors on member list requests are retried after
 * the NetworkManager delay.
 */
package tv.privara.frontstagesdk.cache;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;

public class MembersCache implements RequestResultReceiver {

    /**
     * How long a remembered member stays valid, counted from setCachedMember.
     */
    private static final long LAST_MEMBER_CACHE_TIMEOUT = 3600000L; // 1 hr

    private static final MembersCache INSTANCE = new MembersCache();

    public static MembersCache getInstance() {
        return INSTANCE;
    }

    public interface OperationCallback {

        void onSuccess(int token);

        void onError(ExceptionWithErrorCode error, int token);
    }

    /**
     * Receiver built around this cache for updateMembers() calls without a callback, and the one
     * network retries go through.
     */
    private DetachableRequestResultReceiver mResultReceiver;
    /**
     * Copy-on-write, so the finder loops iterate a snapshot and don't fail if a request result
     * changes the list meanwhile; a new member list is swapped in whole.
     */
    private CopyOnWriteArrayList<Member> mMembers;
    private LastCachedMember mLastCachedMember = null;
    /**
     * -1 means no member is authorized; deleting that member, or a new list without it, resets it
     * to -1.
     */
    long mAuthorizedMemeberId = -1L;

    private MembersCache() {
        mResultReceiver = new DetachableRequestResultReceiver(this);
        mMembers = new CopyOnWriteArrayList<Member>();
    }

    public void reset() {
        mAuthorizedMemeberId = -1L;
        resetCachedMember();
        mMembers.clear();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Cached member

    public void setCachedMember(long memberId) {
        // Resolves the id against the current list now; if no member has that id the stored member
        // is null and later checks fail. The timestamp starts the one-hour window.
        mLastCachedMember = new LastCachedMember(memberId, System.currentTimeMillis());
    }

    public Member getCachedMember() {
        return (mLastCachedMember != null) ? mLastCachedMember.getMember() : null;
    }

    /**
     * True only when a remembered member exists, was set within the last hour and the content
     * reports ALLOWED for it; an expired entry is cleared here. Example: set at time T and checked
     * at T + 3600001 ms, the gap exceeds the timeout and false is returned.
     */
    public boolean checkCachedMemberAllowedFor(AbstractVideoContent content) {
        if (mLastCachedMember != null) {
            Member cachedMember = mLastCachedMember.getMember();
            if (cachedMember != null) {
                boolean timeOut = System.currentTimeMillis() - mLastCachedMember.getTime() > LAST_MEMBER_CACHE_TIMEOUT;
                if (timeOut) {
                    Log.trace(Log.CONTROLLER, "Time is over for cached member id: ", cachedMember.id);
                    resetCachedMember();
                } else {
                    return content.checkMemberAccess(cachedMember, true, true)
                        == AbstractVideoContent.MemberAccess.ALLOWED;
                }
            }
        }
        return false;
    }

    public void resetCachedMember() {
        mLastCachedMember = null;
    }

    private static class LastCachedMember {

        private Member mMember;
        private long mTime;

        public LastCachedMember(long memberId, long time) {
            // Goes through the singleton, since a static nested class has no outer instance.
            mMember = getInstance().findMemberById(memberId);
            mTime = time;
        }

        public Member getMember() {
            return mMember;
        }

        public long getTime() {
            return mTime;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Authorized member

    public void setAuthorizedMemberId(long memberId) {
        mAuthorizedMemeberId = memberId;
    }

    /**
     * Falls back to the main member's id, or -1 when there is no main member.
     */
    public long getAuthorizedOrMainMemberId() {
        return (mAuthorizedMemeberId == -1) ? getMainMemberId() : mAuthorizedMemeberId;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Member List

    public Member findMemberByPin(String pin) {
        for (Member member : mMembers) {
            // TextUtils.equals treats two nulls as equal, so a null pin matches a member whose pin
            // is null.
            if (TextUtils.equals(member.pin, pin)) return member;
        }
        return null;
    }

    public Member findMemberById(long memberId) {
        for (Member member : mMembers) {
            if (member.id == memberId) return member;
        }
        return null;
    }

    public long getMainMemberId() {
        Member main = getMainMember();
        return (main != null) ? main.id : -1L;
    }

    public Member getMainMember() {
        for (Member member : mMembers) {
            if (member.isMain()) return member;
        }
        return null;
    }

    /**
     * True as soon as any member isn't ALLOWED for the content, checked with both flags false; an
     * empty list gives false.
     */
    public boolean haveMembersDisallowedTo(AbstractVideoContent content) {
        for (Member member : mMembers) {
            if (content.checkMemberAccess(member, false, false) != AbstractVideoContent.MemberAccess.ALLOWED) {
                return true;
            }
        }
        return false;
    }

    public void updateMembers() {
        // The result comes back to this cache's own handlers; the remembered member is forgotten
        // right after the request is issued.
        RequestManager.getMemberList(mResultReceiver, this);
        resetCachedMember();
    }

    public void updateMembers(OperationCallback callback, int token) {
        // Per-call receiver that first updates the cache through onRequestFinished and then
        // reports to the callback. Network errors are retried with this same receiver, so the
        // callback hears only the final outcome; any other error goes straight to the callback.
        RequestManager.getMemberList(new OperationResultReceiver(callback, token) {

            @Override
            public void onGdxRequestFinished(BaseRequest<?> request, String requestId, Object result, long data,
                int flags) {
                MembersCache.this.onRequestFinished(request, requestId, result, data, flags);
                super.onGdxRequestFinished(request, requestId, result, data, flags);
            }

            @Override
            public void onGdxRequestError(BaseRequest<?> request, String requestId,
                ExceptionWithErrorCode exception, long data, int flags) {
                if (exception.isNetworkError()) {
                    RequestManager.repeatRequest(request, requestId, NetworkManager.getRrDelayMillis(), this,
                        data, flags, MembersCache.this);
                } else {
                    super.onGdxRequestError(request, requestId, exception, data, flags);
                }
            }
        }, this);
    }

    public List<Member> getMembers() {
        return mMembers;
    }

    public void addMember(String name, String pin, double spendingLimit, int prLevel,
        OperationCallback callback, final int token) {
        resetCachedMember();
        RequestManager.addMember(name, pin, spendingLimit, prLevel, new OperationResultReceiver(
            callback, token) {

            @Override
            public void onRequestFinished(BaseRequest<?> request, String requestId, Object result,
                long data, int flags) {
                // Appends the member returned by the server, only on success, before passing the
                // result on.
                Member member = (Member) result;
                mMembers.add(member);
                super.onRequestFinished(request, requestId, result, data, flags);
            }
        }, this);
    }

    public void editMember(final long memberId, final String name, final String pin,
        final double spendingLimit, final int prLevel, OperationCallback callback, final int token) {
        resetCachedMember();
        RequestManager.editMember(memberId, name, pin, spendingLimit, prLevel,
            new OperationResultReceiver(callback, token) {

                @Override
                public void onRequestFinished(BaseRequest<?> request, String requestId, Object result,
                    long data, int flags) {
                    // Applies the same values that were sent, only after success; if the member is
                    // no longer listed, only the callback is told.
                    Member member = findMemberById(memberId);
                    if (member != null) member.update(name, pin, spendingLimit, prLevel);
                    super.onRequestFinished(request, requestId, result, data, flags);
                }
            }, this);
    }

    public void deleteMember(final long memberId, OperationCallback callback, final int token) {
        resetCachedMember();
        RequestManager.deleteMember(memberId, new OperationResultReceiver(callback, token) {

            @Override
            public void onRequestFinished(BaseRequest<?> request, String requestId, Object result, long data,
                int flags) {
                Member member = findMemberById(memberId);
                if (member != null) {
                    mMembers.remove(member);
                    // Clears the authorization when the deleted member held it.
                    if (mAuthorizedMemeberId == memberId) {
                        mAuthorizedMemeberId = -1;
                    }
                }
                super.onRequestFinished(request, requestId, result, data, flags);
            }
        }, this);
    }

    /**
     * Delivers operation outcomes to the caller's callback with its token. The weak reference
     * means a pending request doesn't keep the callback reachable; if it has been collected, the
     * outcome is dropped.
     */
    private class OperationResultReceiver extends GdxRequestResultReceiver2 {

        final WeakReference<OperationCallback> callbackRef;
        final int token;

        OperationResultReceiver(OperationCallback callback, int token) {
            callbackRef = new WeakReference<OperationCallback>(callback);
            this.token = token;
        }

        @Override
        public void onGdxRequestFinished(BaseRequest<?> request, String requestId, Object resultData,
            long data, int flags) {
            OperationCallback callback = callbackRef.get();
            if (callback != null) callback.onSuccess(token);
        }

        @Override
        public void onGdxRequestError(BaseRequest<?> request, String requestId,
            ExceptionWithErrorCode exception, long data, int flags) {
            OperationCallback callback = callbackRef.get();
            if (callback != null) callback.onError(exception, token);
        }
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode exception,
        long data, int flags) {
        Log.trace(Log.DATA_CACHE, request);
        // Only network errors are retried, through the shared receiver; any other error is
        // dropped.
        if (exception.isNetworkError()) {
            RequestManager.repeatRequest(request, requestId, NetworkManager.getRrDelayMillis(),
                mResultReceiver, data, flags, this);
        }
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestId, Object aResult, long data, int flags) {
        Log.trace(Log.DATA_CACHE, request);
        // Matches by request name, so only a member list response replaces the list.
        if (TextUtils.equals(request.getName(), "getMemberList")) {
            @SuppressWarnings("unchecked")
            List<Member> members = (List<Member>) aResult;
            // A new copy is swapped in rather than edited, so loops already iterating keep the old
            // list.
            mMembers = new CopyOnWriteArrayList<Member>(members);
            // Drops an authorized id that the new list no longer contains.
            if (mAuthorizedMemeberId != -1L) {
                Member member = findMemberById(mAuthorizedMemeberId);
                if (member == null) {
                    mAuthorizedMemeberId = -1L;
                }
            }
        }
    }
}
