/*
 * Runs a content request as a batch of sub-requests. The default execute fetches a session, then a
 * timestamp, stores both on the content request and runs it. The two factories override this
 * order: a trailer URL skips the session fetch, and marking content as watched reuses the session
 * already held in the watch context.
 */
package tv.privara.frontstagesdk.requests.ivi;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;
import tv.privara.frontstagesdk.model.ivi.IviSession;
import tv.privara.frontstagesdk.requests.BaseBatchRequest;

public class IVICommand<T> extends BaseBatchRequest<T> {
	/**
	 * Package-private, so the anonymous subclasses below can set it up before running it.
	 */
	final IVIContentRequest<T> mIVIContentRequest;

	public static IVICommand<IviWatchContext> getUrlCommand(final String contentId, final boolean isTrailer) {
		if(isTrailer) {
			// No session is fetched on this path, so the signed params carry no iviuid or session
			// keys.
			return new IVICommand<IviWatchContext>(new GetIviContentUrl(contentId, isTrailer)) {

				@Override
				public IviWatchContext execute() throws Exception {
					String stamp = exec(new GetIviTimestamp());
					mIVIContentRequest.setup(stamp);
					return exec(mIVIContentRequest);
				}
			};
		}
		return new IVICommand<IviWatchContext>(new GetIviContentUrl(contentId, isTrailer));
	}

	public static IVICommand<String> setWatchCommand(final IviWatchContext iviWatchContext) {
		return new IVICommand<String>(new SetIviContentWatched(iviWatchContext)) {
			@Override
			public String execute() throws Exception {
				String stamp = exec(new GetIviTimestamp());
				// Reuses the session from the context produced by getUrlCommand instead of
				// fetching a new one.
				mIVIContentRequest.setIviSession(iviWatchContext.getIviSession());
				mIVIContentRequest.setup(stamp);
				return exec(mIVIContentRequest);
			}
		};
	}

	public IVICommand(IVIContentRequest<T> request) {
		super(request);
		mIVIContentRequest = request;

	}

	@Override
	public T execute() throws Exception {
		IviSession iviSession = exec(new GetIviSession());
		String timestamp = exec(new GetIviTimestamp());
		mIVIContentRequest.setIviSession(iviSession);
		// setup must come after setIviSession, because the body and signature are computed there
		// from the session that is set at that moment.
		mIVIContentRequest.setup(timestamp);
		return exec(mIVIContentRequest);
	}
}
