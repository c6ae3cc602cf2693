/*
 * Builds the subscriber request named addBookmark, which sends a content id, a playback position
 * and an optional content type as URL parameters. It parses the "result" object of the JSON reply
 * into a Bookmark. The constructor passes the request name and all three arguments to the
 * superclass and also keeps them for URL building.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class AddBookmarkRequest extends SubscriberRequest<Bookmark>
{
	public static final String NAME = "addBookmark";
	private final long mContentId;
	private final long mPosition;
	private final Bookmark.ContentType mType;

	private static final String CONTENTTYPE_KEY = "contentType";
	private static final String CONTENTID_KEY = "contentId";
	private static final String POSITION_KEY = "position";

	public AddBookmarkRequest(final long contentId, final Bookmark.ContentType type, long position)
	{
		super(NAME, contentId, type, position);
		mContentId = contentId;
		mPosition = position;
		mType = type;
	}

	@Override
	protected void buildUrl(final UrlBuilder builder) throws Exception
	{
		super.buildUrl(builder);
		builder.addParam(CONTENTID_KEY, Long.toString(mContentId));
		builder.addParam(POSITION_KEY, Long.toString(mPosition));

		// The content type parameter is left out entirely when no type is given.
		if (mType != null)
		{
			builder.addParam(CONTENTTYPE_KEY, mType.toString());
		}
	}

	@Override
	protected Bookmark processJsonResponse(final JSONObject json) throws Exception
	{
		// org.json's getJSONObject throws if "result" is missing or is not an object, so a
		// malformed reply fails the request.
		return new Bookmark(json.getJSONObject("result"));
	}
}
