/*
 * Asset screen for content VOD. setupData records a metadata view for recommended items, then
 * builds tabs from the strategy's shouldShowTab together with the item's own data, starting on the
 * details tab. getMethod asks the strategy for a page first and falls back to built-in pages.
 * Returning from the episodes screen skips the reload on the next show. Back navigation differs
 * for recommended items: the VOD is handed to the hub helper and the top-level screen opens.
 * Otherwise, if the page stack is empty, the category screen for the VOD's service opens.
 */
package tv.privara.frontstagesdk.media.common;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.media.svod.EpisodesScreen;
import tv.privara.frontstagesdk.media.tabs.SeasonsMethod;
import tv.privara.frontstagesdk.media.tabs.VodDescriptionMethod;
import tv.privara.frontstagesdk.media.tabs.VodGetMethod;
import tv.privara.frontstagesdk.media.tabs.VodUnsubscriptionMethod;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.LanguageTrackSelectTab;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.util.Log;

public class ContentAssetScreen extends AbstractAssetScreen {

	private boolean mBackFromEpisodesScreen = false;

	public ContentAssetScreen(GLListener listener) {
		super(listener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);
	}

	@Override
	protected void setupData(VODItemModel vod) {
		// RECOMMENDATIONS TRACK START
		RecommendationTracker recommendationTracker = RecommendationsCache.getInstance().getTracker();
		// Only items the tracker reports as recommended are recorded.
		if (recommendationTracker.isRecommended(vod)) {
			recommendationTracker.trackMetadataWatched(vod.id);
		}
		// RECOMMENDATIONS TRACK END

		List servicesIds = vod.getServicesIds();
		Log.eIf(Log.GL, servicesIds == null || servicesIds.isEmpty(),
				"Vod doesn't have serviceIds, don't show UI for this content");

		// Without service ids no tabs are set and setCanPlay is not called, so the tab list keeps
		// its previous contents, which start empty.
		if (servicesIds != null && !servicesIds.isEmpty()) {
			setCanPlay(mAssetScreenStrategy.canPlay(vod));
			List<TabInfo> tabs = new ArrayList<TabInfo>();
			if (mAssetScreenStrategy.shouldShowTab(TAB_UNSUBSCRIPTION, vod)) {
				tabs.add(TabInfo.makeUnsubscriptionTab());
			}

			if (mAssetScreenStrategy.shouldShowTab(TAB_DETAILS, vod)) {
				tabs.add(TabInfo.makeTab(TAB_DETAILS, mAssetScreenStrategy.getTabName(TAB_DETAILS, vod)));
			}

			if (mAssetScreenStrategy.shouldShowTab(TAB_DESCRIPTION, vod)) {
				tabs.add(TabInfo.makeDescriptionTab(TAB_DESCRIPTION));
			}

			// Seasons are offered only for non-movie items, even if the strategy allows the tab.
			if (mAssetScreenStrategy.shouldShowTab(TAB_SEASONS, vod) && !vod.movie) {
				tabs.add(TabInfo.makeSeasonsTab(TAB_SEASONS));
			}

			// Both the audio and subtitle tabs need the strategy's approval and at least one
			// matching track.
			if (mAssetScreenStrategy.shouldShowTab(TAB_AUDIO_SELECT, vod) && vod.hasTracks(TrackType.Audio, null)) {
				tabs.add(TabInfo.makeAudioSelectTab(TAB_AUDIO_SELECT));
			}

			if (mAssetScreenStrategy.shouldShowTab(TAB_SUBTITLE_SELECT, vod) && vod.hasTracks(TrackType.Subtitles, null)) {
				tabs.add(TabInfo.makeSubtitlesSelectTab(TAB_SUBTITLE_SELECT));
			}

			if (mAssetScreenStrategy.shouldShowTab(TAB_TRAILER, vod) && vod.hasTrailer()) {
				tabs.add(TabInfo.makeTrailerTab(TAB_TRAILER));
			}

			setupTabs(tabs);
			// If the strategy hid the details tab, getStartTabIndex finds no match and falls back
			// to the default tab.
			setStartTabId(TAB_DETAILS);
		}
	}

	@Override
	protected Actor getMethod(TabInfo forTab, final VODItemModel vod) {
		// A non-null page from the strategy replaces every built-in page below.
		Actor method = mAssetScreenStrategy.getMethod(forTab, vod);

		if (method == null) {
			switch (forTab.id) {
				case TAB_UNSUBSCRIPTION: {
					return new VodUnsubscriptionMethod(vod, getGlListener());
				}
				case TAB_DETAILS: {
					VodGetMethod getMethod = new VodGetMethod(vod, canPlay(), getGlListener(), false);
					getMethod.setPosterClickListener(new VodGetMethod.PosterClickListener() {
						@Override
						public void onPosterClicked(VODItemModel item, boolean willPlay) {
							// Playback from the details poster goes through the strategy with no
							// series; willPlay is not used.
							mAssetScreenStrategy.handlePlay(item, null);
						}
					});
					return getMethod;
				}
				case TAB_DESCRIPTION: {
					return new VodDescriptionMethod(vod);
				}
				case TAB_SEASONS: {
					SeasonsMethod seasonsMethod = new SeasonsMethod(getGlListener(), vod, null, new EpisodesScreen.EpisodeSelectedListener() {
						@Override
						public boolean onEpisodeSelected(Series series) {
							// Returns true when the strategy cannot play this VOD.
							mAssetScreenStrategy.handlePlay(vod, series);
							return !mAssetScreenStrategy.canPlay(vod);
						}

						@Override
						public void onBackPressed() {
							// Makes the next updateData skip reloading the asset.
							mBackFromEpisodesScreen = true;
						}
					});
					return seasonsMethod;
				}
				case TAB_AUDIO_SELECT: {
					LanguageTrackSelectTab languageTrackSelectTab = LanguageTrackSelectTab.makeAudioTrackSelectTab(null, vod);
					languageTrackSelectTab.setShowCheck(false);
					languageTrackSelectTab.setIsSelectable(false);
					return languageTrackSelectTab;
				}
				case TAB_SUBTITLE_SELECT: {
					LanguageTrackSelectTab languageTrackSelectTab = LanguageTrackSelectTab.makeSubtitleTrackSelectTab(null, vod);
					languageTrackSelectTab.setShowCheck(false);
					languageTrackSelectTab.setIsSelectable(false);
					return languageTrackSelectTab;
				}
				case TAB_TRAILER: {
					// Unlike the details page, the trailer page is always built as playable.
					VodGetMethod getMethod = new VodGetMethod(vod, true, getGlListener(), true);
					getMethod.setPosterClickListener(new VodGetMethod.PosterClickListener() {
						@Override
						public void onPosterClicked(VODItemModel item, boolean willPlay) {
							getGlListener().getWatchingController().playTrailer(item, true);
						}
					});
					return getMethod;
				}
				// Tab ids without a dedicated page get a plain text tab showing the tab name.
				default: {
					return new TextTab(null, forTab.name);
				}
			}
		} else {
			return method;
		}
	}

	@Override
	protected void updateData() {
		// The flag applies once: it is cleared on the first show after returning from episodes.
		if(mBackFromEpisodesScreen) {
			mBackFromEpisodesScreen = false;
		} else {
			super.updateData();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Recommended items skip the page-stack check entirely.
		if(!RecommendationsCache.getInstance().getTracker().isRecommended(mVODItem)) {
			if (!(getGlListener().mStackPages.isEmpty())) {
				return super.onBackPressed();
			}

			final VODItemModel vod = getVODItem();
			if(vod != null) {
				String categoryKey = VodServices.getInstance().getVodService(mVODItem).getKey();
				startScreen(GLListener.getScreenFactory().createContentCategoriesScreenIntent(categoryKey, vod));
			} else {
				return super.onBackPressed();
			}
		} else {
			// Stored for the hub, whose recommendations row reads and clears it to start on this
			// asset.
			RecommendationTracker.HubHelper.setLastRelatedVod(mVODItem);
			getGlListener().startTopLevelScreen();
		}
		return false;
	}
}
