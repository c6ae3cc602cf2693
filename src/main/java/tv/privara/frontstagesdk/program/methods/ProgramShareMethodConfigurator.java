/*
 * Builds the share title, description, future flag, message and poster link for a program shown on
 * a channel or, when no program is given, for the channel itself. The constructor computes the
 * text values once and stores them in final fields, and their getters just return them. Only the
 * poster getter reads the models again at call time, choosing the image by the requested quality
 * and the application's share-default-image policy. The channel model is dereferenced in both
 * constructor branches, so it must not be null.
 */
package tv.privara.frontstagesdk.program.methods;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.ShareTab;
import tv.privara.frontstagesdk.util.TextHelper;

public class ProgramShareMethodConfigurator implements ShareTab.Configurator
{
	private ProgramModel mProgramModel;
	private ChannelModel mChannelModel;
	private final String messageToShare;
	private final String contentName;
	private final boolean isFuture;
	private final String contentDescription;

	public ProgramShareMethodConfigurator(final ProgramModel programModel, final ChannelModel channelModel)
	{
		this.mChannelModel = channelModel;
		this.mProgramModel = programModel;

		if (mProgramModel != null)
		{
			this.contentName = programModel.originalName;
			this.contentDescription = programModel.getAsyncDescription();
			// The future flag is true only for programs of type TYPE_NEXT, and it selects the
			// future-tense message template instead of the watch-now one.
			this.isFuture = (programModel.getType() == ProgramModel.TYPE_NEXT);
			this.messageToShare = TextHelper.getFmtString(isFuture ? R.string.share_watch_tv_in_future : R.string.share_watch_tv,
					new Object[]{programModel.originalName, channelModel.getName(), TextHelper.getString(R.string.app_name)});
		}
		else
		{
			this.contentName = channelModel.getName();
			this.contentDescription = channelModel.description;
			this.isFuture = false;
			this.messageToShare = TextHelper.getFmtString(R.string.share_watch_channel,
					new Object[]{channelModel.getName(), TextHelper.getString(R.string.app_name)});
		}
	}

	@Override
	public String getContentName()
	{
		return contentName;
	}

	@Override
	public String getContentDescription()
	{
		return contentDescription;
	}

	@Override
	public boolean isFuture()
	{
		return isFuture;
	}

	@Override
	public String getMessageToShare()
	{
		return messageToShare;
	}

	@Override
	public String getPosterUrlToShare(final Integer quality)
	{
		if (mProgramModel == null)
		{
			// With no program, quality 1 yields no poster and any other quality yields the channel
			// image, for example quality 0 gives the channel's srcImgFile.
			return quality == 1 ? null : mChannelModel.srcImgFile;
		}

		// With the default-image policy only the channel icon is shared
		if (TheApplication.getPolicies().isShareDefaultImage())
		{
			// Under this policy quality 0 gives the channel image and quality 1 gives null.
			return quality == 0 ? mChannelModel.srcImgFile : null;
		}
		else
		{
			// Without the policy the program image is returned whatever quality is asked for.
			return mProgramModel.srcImgFile;
		}
	}
}
