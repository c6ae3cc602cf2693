/*
 * Builds the tabs of the program methods screen. createAdapter turns each tab position into a
 * method type through a ProgramMethodTypes.Adapter, then asks a Factory for that type's title and
 * actor. ChannelFactory covers the types that need only a channel. Any other type falls back to a
 * plain TextTab titled with its name. ProgramFactory extends it for a specific program, handling
 * program-level types itself and passing the rest to ChannelFactory. Because getTabName is
 * overridden, the fallback text tab also gets ProgramFactory's titles.
 */
package tv.privara.frontstagesdk.program.methods;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.tabs.LanguageTrackSelectTab;
import tv.privara.frontstagesdk.tabs.PopupTab;
import tv.privara.frontstagesdk.tabs.ShareTab;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.tabs.VideoScalingTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.WatchingController;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class ProgramMethodTabs {
	public static AbstractTabScreen.TabAdapter createAdapter (final ProgramMethodTypes.Adapter adapter,
		final Factory factory)
	{
		return new AbstractTabScreen.TabAdapter () {
			public String getPageTitle (int position) {
				return factory.getTabName (adapter.getMethodType (position));
			}

			// A non-null convertView is returned unchanged, without checking that it matches this
			// position's method type. A new tab is only created when the view is null.
			public Actor getActor (int position, Actor convertView) {
				return convertView == null
					? factory.createTabMethod (adapter.getMethodType (position))
					: convertView;
			}

			public int getItemCount () {
				return adapter.getCount ();
			}
		};
	}

	/**
	 * Maps a method type constant to a tab title and to a newly built tab actor.
	 */
	public interface Factory {
		String getTabName (int methodType);
		Actor createTabMethod (int methodType);
	}

	public static class ProgramFactory extends ChannelFactory {
		private final ProgramModel mProgramModel;
		private final ProgramMethodsScreen mScreen;
		/**
		 * An existing player tab, if the caller has one, is returned for TYPE_PLAYER instead of
		 * building a new one. When it is null, each TYPE_PLAYER request creates a fresh
		 * ProgramPlayerMethod.
		 */
		private final ProgramPlayerMethod mReusablePlayerMethod;

		public ProgramFactory (ChannelModel channelModel, ProgramModel programModel,
			ProgramMethodsScreen screen, ProgramPlayerMethod reusablePlayerMethod)
		{
			super (channelModel, screen);
			mProgramModel = programModel;
			mScreen = screen;
			mReusablePlayerMethod = reusablePlayerMethod;
		}

		@Override
		public String getTabName (int methodType) {
			// The remind and record titles are computed on each call from current state. A
			// favourite program gets the cancel-remind title, and a program with a PvrCache order
			// gets the cancel-record title. TYPE_PLAYER has no case here, so it takes
			// ChannelFactory's player title.
			boolean isPvrProgram;
			switch (methodType) {
				case ProgramMethodTypes.TYPE_ARCHIVE:
					return TextHelper.getUpperCaseString (R.string.archive_program_method);

				case ProgramMethodTypes.TYPE_REMIND:
					return mProgramModel.isFavorite ()
						? TextHelper.getUpperCaseString (R.string.cancel_remind_name_method)
						: TextHelper.getUpperCaseString (R.string.remind_name_method);

				case ProgramMethodTypes.TYPE_RECORD:
					isPvrProgram = PvrCache.getInstance ().getPvrOrder (mProgramModel) != null;

					return isPvrProgram
						? TextHelper.getUpperCaseString (R.string.record_cancel_name_method)
						: TextHelper.getUpperCaseString (R.string.record_name_method);

				case ProgramMethodTypes.TYPE_RENT:
					return TextHelper.getUpperCaseString (R.string.rent_name_method);

				case ProgramMethodTypes.TYPE_DESCRIPTION:
					return TextHelper.getUpperCaseString (R.string.description_name_method);

				case ProgramMethodTypes.TYPE_VIDEO_SCALING:
					return TextHelper.getUpperCaseString (R.string.video_scaling_method);

				case ProgramMethodTypes.TYPE_SHARE:
					return TextHelper.getUpperCaseString (R.string.global_method_share);

				case ProgramMethodTypes.TYPE_QUALITY:
					return TextHelper.getUpperCaseString (R.string.vod_type_quality);

				case ProgramMethodTypes.TYPE_SUBTITLES:
					return TextHelper.getUpperCaseString (R.string.subtitles_name_method);

				case ProgramMethodTypes.TYPE_AUDIOTRACKS:
					return TextHelper.getUpperCaseString (R.string.audiotracks_name_method);

				case ProgramMethodTypes.TYPE_SO:
					return TextHelper.getUpperCaseString (R.string.so_name_method);

				case ProgramMethodTypes.TYPE_CONTINUE_ONTV:
						return TextHelper.getUpperCaseString (R.string.followme_continue_ontv);

				default:
					return super.getTabName (methodType);
			}
		}

		@Override
		public Actor createTabMethod (int methodType) {
			// isCurrent compares references. An equal but separate ProgramModel counts as not
			// current, and then the subtitle and audio tabs receive null instead of the current
			// content.
			CurrentContent currentContent = mGLListener.getCurrentContent ();
			boolean isCurrent = currentContent.getProgram () == mProgramModel;
			switch (methodType) {
				case ProgramMethodTypes.TYPE_PLAYER:
					return mReusablePlayerMethod != null
						? mReusablePlayerMethod
						: new ProgramPlayerMethod (mGLListener, mScreen.getWidth ());

				case ProgramMethodTypes.TYPE_REMIND:
					return new ProgramRemindTab (mProgramModel, mScreen);

				case ProgramMethodTypes.TYPE_ARCHIVE:
					return new ProgramArchiveMethod (mChannelModel, mScreen);

				case ProgramMethodTypes.TYPE_RECORD:
					return new ProgramRecordTab (mProgramModel, mGLListener);

				// Rent and SO share one popup tab, built from the same rent configurator.
				case ProgramMethodTypes.TYPE_RENT:
				case ProgramMethodTypes.TYPE_SO:
					return new PopupTab (new ProgramRentMethodConfigurator (mChannelModel, mProgramModel, mWatchingController));

				// Common
				case ProgramMethodTypes.TYPE_VIDEO_SCALING:
					return new VideoScalingTab (mGLListener);

				case ProgramMethodTypes.TYPE_DESCRIPTION:
					return new ProgramDescriptionMethod (mProgramModel);

				case ProgramMethodTypes.TYPE_SUBTITLES:
					return LanguageTrackSelectTab.makeProgramSubtitleTrackSelectTab (isCurrent ? currentContent : null, mChannelModel);

				case ProgramMethodTypes.TYPE_AUDIOTRACKS:
					return LanguageTrackSelectTab.makeAudioTrackSelectTab (isCurrent ? currentContent : null, mChannelModel);

				case ProgramMethodTypes.TYPE_SHARE:
					return new ShareTab (mGLListener, new ProgramShareMethodConfigurator (mProgramModel, mChannelModel));

				case ProgramMethodTypes.TYPE_CONTINUE_ONTV:
						return new ProgramContinueOnTvMethod (mGLListener, mChannelModel, null);

				default:
					// For example, TYPE_QUALITY has no case here or in ChannelFactory. It
					// therefore ends in ChannelFactory's TextTab, whose title comes from this
					// class's getTabName as the quality string.
					return super.createTabMethod (methodType);
			}
		}
	}

	public static class ChannelFactory implements Factory {
		protected final ChannelModel mChannelModel;
		protected final GLListener mGLListener;
		protected final WatchingController mWatchingController;

		private final ProgramMethodsScreen mScreen;

		/**
		 * The GLListener and watching controller are read from the screen once, here, and are
		 * shared with ProgramFactory through the protected fields.
		 */
		public ChannelFactory (ChannelModel channelModel, ProgramMethodsScreen screen) {
			mChannelModel = channelModel;
			mGLListener = screen.getGlListener ();
			mWatchingController = mGLListener.getWatchingController ();
			mScreen = screen;
		}

		@Override
		public String getTabName (int methodType) {
			switch (methodType) {
				case ProgramMethodTypes.TYPE_PLAYER:
					return TextHelper.getUpperCaseString (R.string.player_name_method);

				case ProgramMethodTypes.TYPE_VIDEO_SCALING:
					return TextHelper.getUpperCaseString (R.string.video_scaling_method);

				case ProgramMethodTypes.TYPE_SHARE:
					return TextHelper.getUpperCaseString (R.string.global_method_share);

				case ProgramMethodTypes.TYPE_SUBTITLES:
					return TextHelper.getUpperCaseString (R.string.subtitles_name_method);

				case ProgramMethodTypes.TYPE_AUDIOTRACKS:
					return TextHelper.getUpperCaseString (R.string.audiotracks_name_method);

				case ProgramMethodTypes.TYPE_CONTINUE_ONTV:
					return TextHelper.getUpperCaseString (R.string.followme_continue_ontv);


				default:
					// Types with no title here get an empty string.
					return "";
			}
		}

		@Override
		public Actor createTabMethod (int methodType) {
			switch (methodType) {
				case ProgramMethodTypes.TYPE_PLAYER:
					return new ProgramNoEpgPlayerMethod (mGLListener, mScreen.getWidth ());

				// Common
				case ProgramMethodTypes.TYPE_VIDEO_SCALING:
					return new VideoScalingTab (mGLListener);

				case ProgramMethodTypes.TYPE_SHARE:
					return new ShareTab (mGLListener, new ProgramShareMethodConfigurator (null, mChannelModel));

				case ProgramMethodTypes.TYPE_CONTINUE_ONTV:
					return new ProgramContinueOnTvMethod (mGLListener, mChannelModel, null);
			}
			// Any type without its own case, including types this class has no name for, becomes a
			// TextTab with the title from getTabName. With this class alone that title is empty.
			return new TextTab (null, getTabName (methodType));
		}
	}
}
