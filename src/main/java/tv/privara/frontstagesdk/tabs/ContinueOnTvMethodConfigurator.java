/*
 * Backs a "continue on TV" popup that sends the content being watched to a set-top box. The
 * content is identified by four ids, where -1 means unset. Channel plus PVR order means PVR,
 * channel alone means live, VOD plus episode means series, and VOD alone means VOD. A click moves
 * the state from READY or ERROR to CASTING and sends the matching cast request. The reply arrives
 * through a GdxRequestResultReceiver built around this object. Success returns to READY and tries
 * to launch a remote-control app, while an error moves to ERROR. Each change calls the popup's
 * callback so it can re-read the header and body.
 */
package tv.privara.frontstagesdk.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.help.HelpScreen;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class ContinueOnTvMethodConfigurator implements PopupTab.MutableConfigurator, PopupTab.ImageConfigurator, RequestResultReceiver {
	public enum State {
		READY,
		CASTING,
		ERROR
	}

	/**
	 * Each id starts at -1. The private predicates classify the content by which of these stay -1.
	 */
	private long mVodId = -1;
	private long mEpisodeId = -1;
	private long mChannelId = -1;
	private long mPvrOrderId = -1;
	private PopupTab.MutableConfigurator.Callback mCallback;
	private State mState = State.READY;
	private GdxRequestResultReceiver mRequestResultReceiver;

	private final GLListener mGLListener;

	/**
	 * Reads ids from the content now playing. It throws on set-top-box builds, and also when that
	 * content is neither live nor VOD. A VOD with a series also gets the series id as its episode
	 * id.
	 */
	public ContinueOnTvMethodConfigurator(GLListener listener) throws IllegalStateException {
		mGLListener = listener;
		if (TheApplication.isStb())
			throw new IllegalStateException();

		CurrentContent content = listener.getCurrentContent();
		if (content.isLive()) {
			mChannelId = content.getChannelId();
		} else if (content.isVod()) {
			VODItemModel model = content.getVodItem();
			Series series = content.getSeries();
			mVodId = model.id;
			if (series != null)
				mEpisodeId = series.id;
		} else {
			throw new IllegalStateException();
		}
	}

	private ContinueOnTvMethodConfigurator(GLListener listener, long channelId, long pvrOrderId, long vodId, long episodeId) {
		mGLListener = listener;
		mVodId = vodId;
		mEpisodeId = episodeId;
		mChannelId = channelId;
		mPvrOrderId = pvrOrderId;
	}

	public State getState() {
		return mState;
	}

	public ContinueOnTvMethodConfigurator(GLListener listener, VODItemModel model, Series series) {
		// A null model or series maps to -1. For example, model id 42 with no series makes isVod
		// true and isSvod false.
		this(listener, -1, -1, model != null ? model.id : -1, series != null ? series.id : -1);
	}

	public ContinueOnTvMethodConfigurator(GLListener listener, ChannelModel channel, PvrOrderModel pvrOrder) {
		// A channel with no PVR order is classed as live, and with an order as PVR.
		this(listener, channel != null ? channel.id : -1, pvrOrder != null ? pvrOrder.orderId : -1, -1, -1);
	}

	@Override
	public void onRequestFinished(BaseRequest<?> request, String requestName, Object result, long resultSize, int transactionCode) {
		// Acts only if the state is not already READY. It returns to READY, notifies the callback,
		// then tries the remote-control app.
		if (mState != State.READY) {
			mState = State.READY;
			notifyStateChanged();
			launchRemoteControl();
		}
	}

	@Override
	public void onRequestError(BaseRequest<?> request, String requestName, ExceptionWithErrorCode exception, long bytesWritten, int transactionCode) {
		// The callback is notified only when entering ERROR, not again for repeated errors.
		if (mState != State.ERROR) {
			mState = State.ERROR;
			notifyStateChanged();
		}
	}

	@Override
	public void commited() {
		// Clears ERROR back to READY without notifying the callback.
		if (mState == State.ERROR)
			mState = State.READY;
	}

	@Override
	public void setCallback(PopupTab.MutableConfigurator.Callback callback) {
		mCallback = callback;
	}

	@Override
	public boolean hasPopupTimeout() {
		return mState == State.ERROR;
	}

	@Override
	public boolean shouldShowPopup() {
		return true;
	}

	@Override
	public String getHeader() {
		if (mState== State.ERROR)
			return TextHelper.getString(R.string.followme_error_title);
		else
			return TextHelper.getString(R.string.followme_reroll_ontv);
	}

	@Override
	public String getBody() {
		if (mState == State.READY) {
			return TextHelper.getString(R.string.ok);
		} else if (mState == State.CASTING) {
			// Both CASTING and ERROR bodies include the set-top box address taken at the time of
			// the call.
			return TextHelper.getFmtString(R.string.followme_casting_to_stb, ConnectionManager.getStbController().getAddress());
		} else {
			return TextHelper.getFmtString(R.string.followme_cast_to_stb_failed, ConnectionManager.getStbController().getAddress());
		}
	}

	@Override
	public void onMessageClick() {
		// If the box has not answered a ping, the help screen opens instead, unless it is already
		// current. The state is then left unchanged.
		if (!ConnectionManager.getStbController().isPinged()) {
			if (!(mGLListener.getCurrentScreen() instanceof HelpScreen))
				mGLListener.startScreen(GLListener.getScreenFactory().createHelpIntent(6));
			return;
		}
		// A click while CASTING is ignored, so only one cast request is in flight per attempt.
		if (mState == State.READY || mState == State.ERROR) {
			mState = State.CASTING;
			notifyStateChanged();
			castToStb();
		}
	}

	@Override
	public int getImageHeight() {
		return -2;
	}

	@Override
	public int getImageResourceId() {
		return R.drawable.continue_ontv;
	}

	@Override
	public void onImageClick() {}

	private void clearResultReceiver() {
		// The field is cleared before destroy runs, so getResultReceiver will build a fresh
		// receiver afterwards.
		DetachableRequestResultReceiver receiver = mRequestResultReceiver;
		mRequestResultReceiver = null;
		if (receiver != null)
			receiver.destroy();
	}

	private final RequestResultReceiver getResultReceiver() {
		// Created lazily and then reused for later casts.
		if (mRequestResultReceiver == null) {
			mRequestResultReceiver = new GdxRequestResultReceiver(this);
		}

		return mRequestResultReceiver;
	}

	private void castToStb() {
		Log.trace(Log.GL);
		final String stbIp = ConnectionManager.getStbController().getAddress();
		// The four predicates never overlap. If every id is -1, no request is sent.
		if (isPvr()) {
			RequestManager.castPvrToStb(stbIp, mPvrOrderId, getPvrPosition(), getResultReceiver(), this);
		} else if (isLive()) {
			RequestManager.castLiveToStb(stbIp, mChannelId, getLivePosition(), getResultReceiver(), this);
		} else if (isSvod()) {
			RequestManager.castSvodToStb(stbIp, mVodId, mEpisodeId, getSvodPosition(), getResultReceiver(), this);
		} else if (isVod()) {
			RequestManager.castVodToStb(stbIp, mVodId, getVodPosition(), getResultReceiver(), this);
		}
	}

	/**
	 * Returns true for live channel
	 */
	private boolean isLive() {
		return mChannelId != -1 && mPvrOrderId == -1;
	}

	/**
	 * Returns true for PVR channel
	 */
	private boolean isPvr() {
		return mChannelId != -1 && mPvrOrderId != -1;
	}

	/**
	 * Returns true for regular VOD
	 */
	private boolean isVod() {
		return mVodId != -1 && mEpisodeId == -1;
	}

	/**
	 * Returns true for series
	 */
	private boolean isSvod() {
		return mVodId != -1 && mEpisodeId != -1;
	}

	/**
	 * Milliseconds
	 */
	private long getCurrentPosition() {
		return mGLListener.getWatchingController().getCurrentContent().getPosition();
	}

	private long getVodPosition() {
		// Converts milliseconds to whole seconds by truncation; 95,500 ms becomes 95.
		return getCurrentPosition() / 1000;
	}

	private long getSvodPosition() {
		return getCurrentPosition() / 1000;
	}

	private long getPvrPosition() {
		return getCurrentPosition() / 1000;
	}

	private long getLivePosition() {
		CurrentContent content = mGLListener.getCurrentContent();
		long end = content.getSeekWindowEnd();
		long currentPosition = content.getPosition();
		Log.trace(Log.GL, "pos in millis:", currentPosition, "end in millis:", end);
		// For live content this is the distance back from the seek window's end, in seconds. For
		// example, an end of 600,000 ms and a position of 570,000 ms give 30.
		return Math.abs(end - currentPosition) / 1000;
	}

	private void notifyStateChanged() {
		if (mCallback != null)
			mCallback.onChanged();
	}

	private boolean launchRemoteControl() {
		boolean result = false;
		Context ctx = TheApplication.getAppContext();
		Resources resources = ctx.getResources();
		// Launches only when the rc_enabled flag is set and the package from rc_app_id has a
		// launch intent. The return value reports whether an activity was started.
		if (resources.getBoolean(R.bool.rc_enabled)) {
			String rcAppId = ctx.getString(R.string.rc_app_id);
			PackageManager packageManager = ctx.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(rcAppId);
			if (intent != null) {
				ctx.startActivity(intent);
				result = true;
			}
		}

		return result;
	}
}
