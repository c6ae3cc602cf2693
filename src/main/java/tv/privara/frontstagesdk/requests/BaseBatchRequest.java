/*
 * Base for requests that run other requests one after another. It remembers the child currently in
 * progress so that cancelling the batch also cancels that child. exec checks for cancellation
 * before each child and records the child. It clears the record in a finally block, whether the
 * child returns or throws.
 */
package tv.privara.frontstagesdk.requests;

import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.Log;

public abstract class BaseBatchRequest<T> extends BaseRequest<T>
{
	protected BaseRequest<?> mCurrentChildRequest;

	protected BaseBatchRequest(final String name)
	{
		super(name);
	}

	protected BaseBatchRequest(final Object... tags)
	{
		super(tags);
	}

	@Override
	public void cancel()
	{
		super.cancel();

		// Reading the field into a local first means the null check and the cancel call see the
		// same child, even if exec clears the field in between.
		final BaseRequest<?> child = mCurrentChildRequest;
		if (child != null) child.cancel();
	}

	protected <Y> Y exec(final BaseRequest<Y> child) throws Exception
	{
		Log.trace(Log.REQUEST, this);

		// A cancelled batch stops here before starting its next child.
		throwIfCanceled();
		mCurrentChildRequest = child;

		Log.trace(Log.REQUEST, "Child", child);
		try
		{
			return child.execute();
		}
		finally
		{
			mCurrentChildRequest = null;
		}
	}

	@Override
	protected void recycle()
	{
		mCurrentChildRequest = null;

		super.recycle();
	}
}
