/*
 * Shows a channel's EPG as a vertical expandable list and uses setState to switch between a
 * spinner, the list and a no-information text. setChannel starts a full EPG fetch from EpgCache.
 * Its reply fills a fresh paginated adapter and makes the program running now the adapter's zero
 * item. When the user nears either end, the adapter fetches the past or future part and merges it
 * in. Active-item changes are passed on to a single ProgramChangeListener, and key events reach
 * the list before the frame.
 */
package tv.privara.frontstagesdk.widget.programlist;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.epg.Epg;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.PaginationAdapter;

public class ProgramList extends FrameGroup {
	static final float CONTENT_OFFSET_KOEF = 0.15f;
	/**
	 * Passed to the pagination adapter as its update-from index.
	 */
	private static final int UPDATE_FROM_INDEX = 3;

	public interface ProgramChangeListener {
		public void onProgramChanged(ProgramModel program);
	}

	/**
	 * FULL_LOADING and PARTIAL_LOADING produce the same display; the state is never stored, only
	 * applied by setState.
	 */
	private enum State {
		FULL_LOADING,
		PARTIAL_LOADING,
		NO_EPG,
		LOADED,
	}

	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	private ProgramChangeListener mProgramChangeListener;

	private ChannelModel mChannel;
	private PaginationAdapter<ProgramModel> mProgramsAdapter;
	private VerticalExpandableList mExpandableList;
	private Spinner mSpinner;
	private TextActor mNoEpgText;

	private ProgramModel mNowProgram;
	private boolean mMarkFuturePrograms = true;

	private boolean mFullEpgLoaded = false;
	/**
	 * Request ids are kept so setChannel can cancel them. Past and future fetches share
	 * mPartEpgRequest, so only the most recent part request id is held.
	 */
	private String mFullEpgRequest;
	private String mPartEpgRequest;

	private GLListener mGLListener;

	public ProgramList(String name, GLListener glListener) {
		super(name);

		mGLListener = glListener;

		setLayoutWithGravity(true);

		mExpandableList = new VerticalExpandableList(null);
		mExpandableList.setDesiredSize(-1, -1);
		mExpandableList.setGravity(Gravity.CENTER);
		mExpandableList.setAnimationListener(new VerticalExpandableList.AnimationListener() {
			// When an expand or collapse animation ends, the active row's title scrolling is
			// turned on only if it is now expanded. The cast needs every row actor to be a
			// ProgramListTitleItem, which onActorCreate provides.
			@Override
			public void onAnimationFinished(boolean expanded) {
				((ProgramListTitleItem)mExpandableList.getLoupeActiveActor()).setTitleScrolling(expanded);
			}
			@Override
			public void onAnimation(float animationProgress, int newActiveIndex) {
			}
		});
		mExpandableList.setNotifyAdapterOnChanged(true);
		mExpandableList.setUserNotifyFirstActiveChangedForce(true);
		mExpandableList.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
			@Override
			public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int oldActiveIndex, Actor oldActiveActor, int newActiveIndex, Actor newActiveActor) {
				// Looks up the program by the new index in the adapter that sent the event.
				if (mProgramChangeListener != null) {
					mProgramChangeListener.onProgramChanged((ProgramModel) adapter.getItem(newActiveIndex));
				}
			}
		});
		// An adapter is created here so that mProgramsAdapter is never null after construction.
		updateAdapter();
		mExpandableList.setVisibility(3);
		addActor(mExpandableList);

		mNoEpgText = new TextActor(null);
		mNoEpgText.setDesiredSize(-2, -2);
		mNoEpgText.setResourceFontSize(R.dimen.default_font_size_large);
		mNoEpgText.setFontStyle(TextActor.FontStyle.BOLD);
		mNoEpgText.setText(R.string.listings_no_information_epg);
		mNoEpgText.setVisibility(3);
		mNoEpgText.setGravity(Gravity.CENTER);
		addActor(mNoEpgText);

		mSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.MEDIUM, true);
		addActor(mSpinner);
	}

	/**
	 * Each call builds a new adapter. Callbacks of an old adapter compare it with mProgramsAdapter
	 * and return early, so late part replies for a previous channel are dropped.
	 */
	private void updateAdapter() {
		mProgramsAdapter = new ProgramListAdapter(mExpandableList, UPDATE_FROM_INDEX);
		mExpandableList.setAdapter(mProgramsAdapter);
	}

	public void setChannel(ChannelModel channel) {
		// Request ids left from the previous channel are cancelled before any state changes.
		cancelEpgRequests();
		mChannel = channel;

		updateAdapter();

		EpgCache.getInstance().setTrimExceptionChannelId(mChannel.id);

		// Loading is shown first and is replaced at once by NO_EPG, with no request made, if the
		// cache already reports no EPG for the channel.
		setState(State.FULL_LOADING);

		EpgCache epgCache = EpgCache.getInstance();
		if (epgCache.getEpgState(mChannel.id) == EpgCache.EpgState.NO_EPG) {
			setState(State.NO_EPG);
		} else {
			mFullEpgRequest = epgCache.getEpgForChannelId(mChannel.id, new EpgCache.EpgCallback<Epg>() {
				@Override
				public void onReceive(long requestId, EpgCache.EpgPart part, Epg epg) {
					if (!epg.hasEpg()) {
						setState(State.NO_EPG);
					} else {
						mFullEpgLoaded = true;
						// A full reply rebuilds the list (updateListItems false), which also picks
						// the now program and resets the active row.
						updatePrograms(epg, false, false);
					}
				}

				@Override
				public void onError(long requestId, ExceptionWithErrorCode e) {
					Log.e(Log.CONTROLLER, "Can't get EPG: ", e);
					setState(State.NO_EPG);
				}
			});
		}
	}

	private void cancelEpgRequests() {
		RequestManager.cancelRequestsByIds(mFullEpgRequest, mPartEpgRequest);
	}

	private void setState(State state) {
		switch (state) {
		case FULL_LOADING:
		case PARTIAL_LOADING:
			mSpinner.setVisibility(1);
			mExpandableList.setVisibility(3);
			mNoEpgText.setVisibility(3);
			break;
		case NO_EPG:
			mSpinner.setVisibility(3);
			mExpandableList.setVisibility(3);
			mNoEpgText.setVisibility(1);
			break;
		case LOADED:
			mSpinner.setVisibility(3);
			mExpandableList.setVisibility(1);
			mNoEpgText.setVisibility(3);
			break;
		default:
			break;
		}
	}

	public ProgramModel getActiveProgram() {
		return mProgramsAdapter.getItem(mExpandableList.getActiveIndex());
	}

	public void scrollToNow() {
		scrollToNow(true);
	}

	/**
	 * Does nothing if the now program is missing from the adapter or is already active. The smooth
	 * path leaves notification to the list's active-item listener, while the instant path notifies
	 * the listener with mNowProgram itself.
	 */
	public void scrollToNow(boolean smooth) {
		if (canScrollToNow()) {
			int nowIndex = mProgramsAdapter.indexOf(mNowProgram);
			if (mExpandableList.getActiveIndex() != nowIndex) {
				if (smooth) {
					mExpandableList.smoothScrollToIndex(nowIndex);
				} else {
					mExpandableList.setActiveIndex(nowIndex);
					if (mProgramChangeListener != null) {
						mProgramChangeListener.onProgramChanged(mNowProgram);
					}
				}
			}
		}
	}

	/**
	 * indexOf yields null when the program is not in the adapter, and that is the only case this
	 * rejects.
	 */
	public boolean canScrollToNow() {
		return mProgramsAdapter.indexOf(mNowProgram) != null;
	}

	public void setProgramChangeListener(ProgramChangeListener programChangeListener) {
		mProgramChangeListener = programChangeListener;
	}

	/**
	 * With updateListItems true, a fetched part is merged into the existing items, at the start
	 * for a past part. With false, the update is a full reload that also recomputes the now
	 * program and activates index 0. A null program list leaves both the state and the adapter
	 * unchanged.
	 */
	private void updatePrograms(Epg epg, boolean updateListItems, boolean atStart) {
		final List<ProgramModel> programs = epg.getPrograms();
		if (programs == null) {
			return;
		}
		setState(State.LOADED);
		Log.d(Log.GL, "updatePrograms");
		mProgramsAdapter.updateData(programs, updateListItems, atStart);
		if (!updateListItems) {
			// The current program is the last one that has already started
			ProgramModel nowProgram = null;
			// Programs starting at 10:00, 11:00 and 12:00 with now at 11:30 yield the 11:00
			// program. If every program is still to start, nowProgram stays null. Because the loop
			// stops at the first future start, it needs the programs in start-time order.
			long now = System.currentTimeMillis();
			for (ProgramModel program : programs) {
				if (program.startTime <= now) {
					nowProgram = program;
				} else if (program.startTime > now) {
					break;
				}
			}
			mNowProgram = nowProgram;
			mProgramsAdapter.setZeroItem(mNowProgram);
			mExpandableList.setActiveIndex(0);
		}
	}

	public void updateExpanded() {
		mExpandableList.updateExplanded();
	}

	/**
	 * Read only in onActorCreate, so it affects rows created after this call and not rows that
	 * already exist.
	 */
	public void setMarkFuturePrograms(boolean val) {
		mMarkFuturePrograms = val;
	}

	private class ProgramListAdapter extends PaginationAdapter<ProgramModel> {
		private EpgCache mEpgCache = EpgCache.getInstance();
		private Epg mEpg;
		private EpgCache.EpgCallback<Epg> mEpgCallback = new EpgCache.EpgCallback<Epg>() {

			@Override
			public void onReceive(long requestId, EpgCache.EpgPart part, Epg epg) {
				// Replies that belong to an adapter already replaced by setChannel are ignored.
				if (mProgramsAdapter != ProgramListAdapter.this) {
					return;
				}
				mEpg = epg;
				// One callback serves both directions, so any reply clears both loading flags.
				resetLoadingState();
				if (mEpg.hasEpg()) {
					updatePrograms(mEpg, true, part == EpgCache.EpgPart.PAST);
				} else if (getItemCount() == 0) {
					setState(State.NO_EPG);
				}
			}

			@Override
			public void onError(long requestId, ExceptionWithErrorCode e) {
				if (mProgramsAdapter != ProgramListAdapter.this) {
					return;
				}
				Log.e(Log.GL, "Can't get EPG: e");
				resetLoadingState();
				// A failed part fetch keeps the rows already loaded and falls back to NO_EPG only
				// when the list is empty.
				if (getItemCount() == 0) {
					setState(State.NO_EPG);
				}
			}
		};

		private boolean mFutureLoading = false;
		private boolean mPastLoading = false;

		public ProgramListAdapter(VerticalExpandableList listView, int updateFromIndex) {
			super(listView, updateFromIndex);
		}

		@Override
		public Actor onActorCreate(int position, boolean first) {
			ProgramListTitleItem item = new ProgramListTitleItem(null);
			item.setDesiredSize(-1,
					MiscHelper.getPixelDimen(R.dimen.default_list_item_height));
			item.setMarkFuturePrograms(mMarkFuturePrograms);
			item.setCurrent(first, getItem(position));
			return item;
		}

		@Override
		public boolean isExpandable(int position) {
			return true;
		}

		@Override
		public void onActorBind(int position, Actor view, boolean first) {
		}

		@Override
		public Actor getExpandedActor(int position, Actor oldActor) {
			// Reuses the previous expanded actor when one is given. Size and margin are set only
			// when the actor is first created, while the program is rebound on every call.
			ProgramListContentItem item = (ProgramListContentItem) oldActor;
			if (item == null) {
				item = new ProgramListContentItem(mGLListener);
				item.setDesiredSize(-1, -2);
				item.setMargin(0, 0, MiscHelper.getDefaultMargin(), 0);
			}
			item.setProgram(mChannel, getItem(position));
			return item;
		}

		private void resetLoadingState() {
			mFutureLoading = false;
			mPastLoading = false;
		}

		@Override
		public void requestUpdateListTop() {
			// A past fetch starts only if none is pending and the loaded EPG is not blocked at its
			// start. A null request id leaves the flag false, so a later call can try again.
			if (!mPastLoading && !isStartBlocked()) {
				mPartEpgRequest = mEpgCache.getEpgForChannelId(mChannel.id,
						EpgCache.EpgPart.PAST, mEpgCallback);
				mPastLoading = mPartEpgRequest != null;
			}
		}

		@Override
		public void requestUpdateListBottom() {
			// Mirrors requestUpdateListTop for the future part and the end block.
			if (!mFutureLoading && !isEndBLocked()) {
				mPartEpgRequest = mEpgCache.getEpgForChannelId(mChannel.id,
						EpgCache.EpgPart.FUTURE, mEpgCallback);
				mFutureLoading = mPartEpgRequest != null;
			}
		}

		/**
		 * Before any part reply has set mEpg, neither end counts as blocked.
		 */
		private boolean isStartBlocked() {
			return mEpg != null
					&& mEpg.isStartBlocked();
		}

		private boolean isEndBLocked() {
			return mEpg != null
					&& mEpg.isEndBlocked();
		}

		/**
		 * True as soon as the adapter holds any item.
		 */
		private boolean isFullEpgLoaded() {
			return getItemCount() > 0;
		}

		/**
		 * Edge spinners appear only once items exist and that edge is not blocked.
		 */
		@Override
		public boolean shouldShowTopSpinner() {
			return isFullEpgLoaded() && !isStartBlocked();
		}

		@Override
		public boolean shouldShowBottomSpinner() {
			return isFullEpgLoaded() && !isEndBLocked();
		}
	}

	@Override
	public boolean keyDown(int keyCode, int character) {
		// The list gets the first chance at each key event; the frame handles only events that the
		// list leaves unconsumed.
		return GdxHelper.keyDown(mExpandableList, keyCode, character)
				|| super.keyDown(keyCode, character);
	}

	@Override
	public boolean keyUp(int keyCode) {
		return GdxHelper.keyUp(mExpandableList, keyCode)
				|| super.keyUp(keyCode);
	}
}
