/*
 * Builds one full-screen page for a single channel: logo, a five-title time-range header, a
 * horizontal list of program posters, the selected program's time and name, a timeline, and
 * PVR/reminder icons, with a spinner shown while the EPG loads. setChannel asks EpgCache for the
 * channel's EPG, and the callback either fills the poster list around the current program or
 * switches to a no-EPG state where clicking the list plays the channel or opens its subscription
 * screen. The header and poster list stay linked through an index mapper that converts between
 * poster indexes and time-range titles. Key events go to the poster list first, while the Rec key
 * is routed to the PVR button.
 */
package tv.privara.frontstagesdk.near;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.epg.Epg;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.ListHeader;
import tv.privara.frontstagesdk.widget.PosterView;
import tv.privara.frontstagesdk.widget.PvrButton;
import tv.privara.frontstagesdk.widget.ScreenButtonsBar;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TextTransitionActor;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.PosterListDecorator;

public class ChannelView extends FrameGroup
                         implements AbsList.ItemClickListener, AbsList.ActiveItemChangeListener {

    /**
     * These five indexes are positions in TIME_RANGE_TITLES, so the two must stay in the same
     * order.
     */
    public static final int YESTERDAY_INDEX                 = 0;
    public static final int PREVIOUS_INDEX                  = 1;
    public static final int NOW_INDEX                       = 2;
    public static final int NEXT_INDEX                      = 3;
    public static final int TOMORROW_INDEX                  = 4;
    private static final List<String> TIME_RANGE_TITLES     = Arrays.asList(
            TextHelper.getUpperCaseString(R.string.listings_yesterday),
            TextHelper.getUpperCaseString(R.string.tv_prev),
            TextHelper.getUpperCaseString(R.string.tv_now),
            TextHelper.getUpperCaseString(R.string.tv_next),
            TextHelper.getUpperCaseString(R.string.listings_tomorrow)
    );
    private static final int POSTER_WIDTH                   = PosterAdapterFactory.PROGRAM_POSTER_WIDTH;
    private static final int POSTER_HEIGHT                  = PosterAdapterFactory.PROGRAM_POSTER_HEIGHT;
    private static final int MARGIN                         = SizeHelper.getDPScaledDimenSize(MiscHelper.getDefaultMargin());
    private Epg mEpg                                        = null;
    private List<ProgramModel> mPrograms;
    private ProgramModel mSelectedProgram                   = null;
    private ProgramModel mNowProgram                        = null;
    /**
     * Both day bounds are computed once, when the view is constructed, and nothing in this class
     * recomputes them. Every later YESTERDAY/TOMORROW classification uses these fixed values.
     */
    private long mStartOfTomorrow                           = TimeHelper.getStartOfTomorrow();
    private long mEndOfYesterday                            = TimeHelper.getEndOfYesterday();
    /**
     * Position of mNowProgram inside mPrograms, which is also the adapter index of its poster.
     * indexOf yields -1 when the program is not in the list.
     */
    private int mNowProgramIndex;
    private ChannelModel mChannel;
    private GLListener mGLListener;
    /**
     * Id returned by EpgCache for the pending request, handed to RequestManager in recycle().
     */
    private String mEpgRequestId;
    // Views
    private ChannelLogo mChannelLogoView                    = ChannelLogo.createDefault(false);
    private ListHeader mTimeRangeList;
    private HorizontalList mProgramList;
    private PosterListDecorator mPosterListDecorator;
    private TextTransitionActor mProgramTime;
    private TextTransitionActor mProgramName;
    private NearTimeline mNearTimeline;
    private LinearGroup mIconsGroup;
    private PvrButton mPVRButton;
    private ImageActor mRemindIcon;
    private Spinner mSpinner;

    public ChannelView(String resourceName) {
        super(resourceName);

        // Logo
        mChannelLogoView.setMargin(0, 0, MARGIN * 2 , 0);
        addActor(mChannelLogoView);

        // Program time snaps
        mTimeRangeList = new ListHeader(null, TIME_RANGE_TITLES);
        mTimeRangeList.setMargin(0, 0, MARGIN, 0);
        // The header calls these in both directions: a poster index becomes the title to
        // highlight, and a chosen title becomes the poster index to jump to.
        mTimeRangeList.setIndexMapper(new ListHeader.IndexMapper() {
            @Override
            public int toTitleIndex(int itemIndex) {
                return getTimeIndexByProgramIndex(itemIndex);
            }

            @Override
            public int toListIndex(int titleIndex) {
                return getProgramIndexByTimeIndex(titleIndex);
            }
        });
        addActor(mTimeRangeList);
        // Program posters
        mProgramList = new HorizontalList(null);
        mProgramList.setDesiredSize(-1, POSTER_HEIGHT);
        mProgramList.setBackgroundColor(Color.BLACK);
        mProgramList.setActiveItemChangeListener(this);
        mProgramList.setActiveItemTouchable(false);
        mProgramList.setItemClickListener(this);
        // When a poster actor is recycled, its pending Picasso load is cancelled so a late image
        // cannot land in a poster that now shows another program.
        mProgramList.setActorRecyclerListener(new AbsList.ActorRecyclerListener() {
            @Override
            public void onActorRecycled(AbsList list, Actor actor) {
                PosterView posterView = (PosterView)actor;
                TheApplication.getPicasso().cancelRequest(posterView);
                posterView.recylce();
            }
        });
        mTimeRangeList.setList(mProgramList);
        addActor(mProgramList);
        // Poster frame
        mPosterListDecorator = new PosterListDecorator(null);
        mPosterListDecorator.setDesiredSize(POSTER_WIDTH, POSTER_HEIGHT);
        addActor(mPosterListDecorator);

        // Program time
        mProgramTime = new TextTransitionActor(null);
        mProgramTime.setDesiredSize(-2, -2);
        mProgramTime.setSingleLine(true);
        mProgramTime.setScrollHorizontal(false);
        mProgramTime.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.default_font_size_small));
        mProgramTime.setMargin(0, 0, 0, MARGIN);
        addActor(mProgramTime);
        // Program name
        mProgramName = new TextTransitionActor(null);
        mProgramName.setDesiredSize(-1, -2);
        mProgramName.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.material_font_size_display_0));
        mProgramName.setSingleLine(true);
        mProgramName.setFontStyle(TextActor.FontStyle.BOLD);
        mProgramName.setScrollHorizontal(true);
        mProgramName.setMargin(0, 0, MARGIN, 0);
        addActor(mProgramName);
        // Time line
        mNearTimeline = new NearTimeline(null);
        mNearTimeline.setDesiredSize(-1, -2);
        mNearTimeline.setMargin(0, 0, 0, MARGIN);
        addActor(mNearTimeline);
        // PVR & reminds
        mIconsGroup = new LinearGroup(null);
        mIconsGroup.setBaseLineAligned(true);
        mIconsGroup.setDividerSize(MARGIN);
        mIconsGroup.setDesiredSize(-2, -2);
        addActor(mIconsGroup);
        mPVRButton = new PvrButton(null);
        mIconsGroup.addActor(mPVRButton);
        mRemindIcon = new ImageActor(null);
        mRemindIcon.setDesiredSize(PvrButton.PVR_ICON_SIZE, PvrButton.PVR_ICON_SIZE);
        mRemindIcon.setImageResource(R.drawable.remind_notification_icon);
        MiscHelper.setColorFrom(mRemindIcon.color, R.color.reminds_icon_tint_color);
        mIconsGroup.addActor(mRemindIcon);

        mSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.MEDIUM, false);
        addActor(mSpinner);

        // The constructor passes null, so updateButton is never reached here and both icons take
        // the no-program visibility.
        updateIcons(null);
    }

    @Override
    protected void onAttachedToStage() {
        super.onAttachedToStage();
        // The first call with a real program happens here or in the EPG callback, once the
        // listener and channel are bound.
        updateIcons(mSelectedProgram);
    }

    public void setGLListener(GLListener listener) {
        mGLListener = listener;
    }

    /**
     * Binds the page to a channel, then either shows the no-EPG state at once or starts an
     * asynchronous EPG load whose callback fills the list.
     */
    public void setChannel(ChannelModel channel) {
        mChannel = channel;
        mChannelLogoView.setChannel(channel);
        mChannelLogoView.setCustomImageResource(R.drawable.favorite_icon);
        mChannelLogoView.setCustomImageVisible(channel.isFavorite());

        // Check whether we have an EPG for this channel
        if (EpgCache.getInstance().getEpgState(mChannel.id) == EpgCache.EpgState.NO_EPG) {
            setNoEpgAvailable();
            return;
        }

        onEpgLoadingStarted();

        mEpgRequestId = EpgCache.getInstance().getEpgForChannelId(channel.id,
                new EpgCache.EpgCallback<Epg>() {
                    @Override
                    public void onReceive(long channelId, EpgCache.EpgPart part, Epg epg) {
                        onEpgLoadingFinished();
                        mEpg = epg;
                        // Refreshes mPrograms, mNowProgram, mSelectedProgram and mNowProgramIndex,
                        // which setupPrograms and the index mapper read next.
                        setupNowProgram(epg);

                        // A channel whose EPG has no current program is shown the same way as one
                        // with no EPG.
                        if (mNowProgram != null) {
                            // If we here Epg is not null and current program is not null;
                            setupPrograms();

                            if (isProgramsExist() && mNowProgram != null) {
                                mPosterListDecorator.setVisibility(1);
                                // Removes the play-channel click listener that setNoEpgAvailable
                                // may have installed for an earlier channel, so clicks reach
                                // onItemClickListener.
                                mProgramList.setActorClickListener(null);
                                mProgramTime.setText(getTimeRangeOfProgram(mNowProgram), false);
                                mProgramName.setText(mNowProgram.getName(), false);
                                mNearTimeline.setProgramsList(mProgramList);
                                updateIcons(mNowProgram);

                                // Undoes the dimming and touch lock that setNoEpgAvailable
                                // applies, because a recycled view may have shown the no-EPG state
                                // before.
                                mTimeRangeList.setList(mProgramList);
                                mTimeRangeList.color.a = 1.0f;
                                mTimeRangeList.touchable = true;
                            }
                        } else {
                            setNoEpgAvailable();
                        }
                    }

                    @Override
                    public void onError(long channelId, ExceptionWithErrorCode error) {
                        Log.e(Log.GL, "Epg cannot be retrieved for channelId:", channelId);
                        setNoEpgAvailable();
                    }
                }
        );
    }

    /**
     * Shows the spinner and gives every EPG-dependent actor the visibility value 3.
     * onEpgLoadingFinished reverses each of these settings.
     */
    private void onEpgLoadingStarted() {
        mEpgRequestId = null;

        // Hide epg items
        mSpinner.setVisibility(1);
        mTimeRangeList.setVisibility(3);
        mProgramList.setVisibility(3);
        mPosterListDecorator.setVisibility(3);
        mProgramTime.setVisibility(3);
        mProgramName.setVisibility(3);
        mNearTimeline.setVisibility(3);
        mIconsGroup.setVisibility(3);
    }

    private void onEpgLoadingFinished() {
        mEpgRequestId = null;

        // Show epg items
        mSpinner.setVisibility(3);
        mTimeRangeList.setVisibility(1);
        mProgramList.setVisibility(1);
        mPosterListDecorator.setVisibility(1);
        mProgramTime.setVisibility(1);
        mProgramName.setVisibility(1);
        mNearTimeline.setVisibility(1);
        mIconsGroup.setVisibility(1);
    }

    /**
     * Puts the page in the no-EPG state. Clearing the adapter makes isProgramsExist false, so the
     * Rec key and onItemClickListener then do nothing.
     */
    private void setNoEpgAvailable() {
        onEpgLoadingFinished();

        // Drop whatever a previously bound channel left behind
        mEpg = null;
        mNowProgram = null;
        mSelectedProgram = null;
        mProgramList.setAdapter(null);
        updateIcons(null);

        mProgramName.setText(TextHelper.getUpperCaseString(R.string.no_epg_available), false);

        // Dim the time range header and make it untouchable
        mTimeRangeList.setList(mProgramList);
        mTimeRangeList.color.a = 0.5f;
        mTimeRangeList.touchable = false;
        mPosterListDecorator.setVisibility(3);
        // Hide Time line
        mNearTimeline.setVisibility(3);
        // Start playing channel (or open subscription screen) when list clicked
        mProgramList.setActorClickListener(new Actor.ActorClickListener() {
            @Override
            public void onActorClicked(Actor actor) {
                if (mChannel != null) {
                    if (mChannel.isSubscribed()) {
                        mGLListener.getWatchingController().playChannel(mChannel, true);
                    } else {
                        mGLListener.startScreen(
                                GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(mChannel));
                    }
                } else {
                    Log.e(Log.GL, "No channel to start");
                }

            }
        });
    }

    /**
     * The PVR button gets visibility 1 only when there is a program and updateButton returns true.
     * Because of the && short-circuit, updateButton is never called with null. The reminder icon
     * gets 1 only for a TYPE_NEXT program that isFavoriteInFuture.
     */
    private void updateIcons(ProgramModel program) {
        // Update PVR button
        mPVRButton.setVisibility(program != null && PvrButton.updateButton(mPVRButton, mGLListener, mChannel, program) ? 1 : 2);
        // Update reminds icon
        mRemindIcon.setVisibility(program == null || !program.isFavoriteInFuture() || program.getType() != ProgramModel.TYPE_NEXT ? 2 : 1);
    }

    private boolean startRecordOrderScreen() {
        // The Rec key reuses the PVR button's own click listener, and only for a TYPE_NEXT
        // selected program.
        if (isProgramsExist() && mSelectedProgram != null && mSelectedProgram.getType() == ProgramModel.TYPE_NEXT) {
            Actor.ActorClickListener clickListener = mPVRButton.getActorClickListener();
            clickListener.onActorClicked(mPVRButton);
            // Returning true lets keyUp consume the Rec key instead of passing it to the list.
            return true;
        }
        return false;
    }

    /**
     * Formats start and end with the shared HHmm formatter, e.g. a program from 20:00 to 21:30
     * gives "20:00 - 21:30".
     */
    private String getTimeRangeOfProgram(ProgramModel program) {
        DateFormat dateFormatter = TimeHelper.getDateFormatter_HHmm();
        return dateFormatter.format(new Date(program.startTime)) + " - " + dateFormatter.format(new Date(program.endTime));
    }

    /**
     * Reads the programs and the current program from the EPG. mSelectedProgram is reset to the
     * current program only when the current program is a different object from the one already
     * held. With a null EPG or an empty list, the now fields keep their old values. The return
     * value reports whether the current program changed by reference.
     */
    private boolean setupNowProgram(Epg epg) {
        boolean changed = false;
        if (epg != null) {
            mPrograms = epg.getPrograms();
            if (mPrograms != null && mPrograms.size() > 0) {
                // check that program is new
                ProgramModel nowProgram = epg.getNowProgram();
                if (nowProgram != mNowProgram) {
                    changed = true;
                    mNowProgram = nowProgram;
                    mSelectedProgram = mNowProgram;     // We need set Selected program (for key pressing);
                } else {
                    changed = false;
                }
                // If the current program is null the index stays 0. Otherwise indexOf may still
                // give -1 when the program is not in mPrograms.
                mNowProgramIndex = 0;
                if (mNowProgram != null) {
                    mNowProgramIndex = mPrograms.indexOf((mNowProgram));
                }
            }
        }
        return changed;
    }

    /**
     * A fresh adapter is built only when there are programs. The list's active index is set even
     * when there are none.
     */
    private void setupPrograms() {
        if (mPrograms != null && mPrograms.size() > 0) {
            AbstractPosterAdapter<ProgramModel> programPosterAdapter =
                    PosterAdapterFactory.getProgramPosterAdapter(mPrograms);
            programPosterAdapter.setActiveIndex(mNowProgramIndex);
            programPosterAdapter.setInBitmap(true);
            mProgramList.setAdapter(programPosterAdapter);
        }
        mProgramList.setActiveIndex(mNowProgramIndex);
    }

    private boolean isProgramsExist() {
        return (mProgramList != null &&
                mProgramList.getAdapter() != null &&
                mProgramList.getAdapter().getItemCount() > 0);
    }


    /**
     * Positions are chained: each actor is placed relative to one placed before it, so these steps
     * must keep this order. The later shift blocks then move the whole column together.
     */
    @Override
    public void onLayout(int width, int height) {
        getLayouter(mSpinner).centerIn(this);

        // Program posters
        getLayouter(mProgramList).centerVerticalWithMargins(this);
        // Program name
        getLayouter(mProgramName).centerHorizontalWithMargins(this).aboveWithMargins(mProgramList);
        // Time snaps
        getLayouter(mTimeRangeList).aboveWithMargins(mProgramName);
        // Shift time list up if not visible
        int bbHeight = Math.max(ScreenButtonsBar.HEIGHT,
                                mChannelLogoView.getMeasuredHeight() + mChannelLogoView.getBottomMargin());
        int dif = mTimeRangeList.getTop() - (height - bbHeight);
        if (dif > 0) {
            mProgramList.y -= dif;
            mProgramName.y -= dif;
            mTimeRangeList.y -= dif;
        }

        // Logo
        getLayouter(mChannelLogoView).centerHorizontalWithMargins(this).aboveWithMargins(mTimeRangeList);
        // Shift logo up to meet time range list
        mChannelLogoView.y -= (mTimeRangeList.getMeasuredHeight() - ListHeader.VISIBLE_HEIGHT);
        if (mChannelLogoView.getTop() > height - MARGIN / 2) {
            mChannelLogoView.y -= MARGIN / 2;
        }

        // Program time
        getLayouter(mProgramTime).centerHorizontalWithMargins(this).belowWithMargins(mProgramList);
        // Time line
        getLayouter(mNearTimeline).belowWithMargins(mProgramTime);
        // Shift all down if not visible
        dif = mIconsGroup.getMeasuredHeight() + MARGIN * 2;
        if (mNearTimeline.y < dif) {
            float shift = dif - mNearTimeline.y;
            mNearTimeline.y += shift;
            mProgramTime.y += shift;
            mProgramList.y += shift;
            mProgramName.y += shift;
            mTimeRangeList.y += shift;
        }
        // Icons
        getLayouter(mIconsGroup).centerHorizontalWithMargins(this);
        // Centers the icons vertically between y 0 and the timeline's bottom edge.
        mIconsGroup.y = (mNearTimeline.getBottom() - mIconsGroup.getMeasuredHeight()) / 2;

        // Position selection rect
        getLayouter(mPosterListDecorator).alignExternalCenter(mProgramList);

        // Without a current program only the no-EPG message is shown, so it is centered over the
        // list.
        if (mNowProgram == null) {
            getLayouter(mProgramName).alignExternalCenter(mProgramList);
        }
    }

    /**
     * Converts a header title into a poster index, relative to the current program's position.
     * With the current program at 5 of 10, NEXT gives 6 and PREVIOUS gives 4. At 9, NEXT returns
     * the list's active index, so the selection stays put. Any other index is returned unchanged.
     */
    private int getProgramIndexByTimeIndex(int timeIndex) {
        int nowProgramIndex = mPrograms.indexOf(mNowProgram);

        if (timeIndex == NOW_INDEX) {
            return nowProgramIndex;
        } else if (timeIndex == NEXT_INDEX) {
            nowProgramIndex++;
            if (nowProgramIndex >= mPrograms.size()) {
                return mProgramList.getActiveIndex();
            } else {
                return nowProgramIndex;
            }
        } else if (timeIndex == PREVIOUS_INDEX) {
            nowProgramIndex--;
            if (nowProgramIndex < 0) {
                return mProgramList.getActiveIndex();
            } else {
                return nowProgramIndex;
            }
        } else if (timeIndex == TOMORROW_INDEX) {
            return getTomorrowStartIndex();
        } else if (timeIndex == YESTERDAY_INDEX) {
            return getYesterdayEndIndex();
        }

        return timeIndex;
    }

    /**
     * Jumps to the first program from getProgramStartAfter(start of tomorrow). When that program
     * is not in mPrograms, the active index is kept.
     */
    private int getTomorrowStartIndex() {
        ProgramModel startProgram = mEpg.getProgramStartAfter(mStartOfTomorrow);
        int programIndex = mPrograms.indexOf(startProgram);

        return programIndex == -1 ? mProgramList.getActiveIndex() : programIndex;
    }

    /**
     * Mirror of getTomorrowStartIndex, using the last program found by getProgramStartBefore(end
     * of yesterday).
     */
    private int getYesterdayEndIndex() {
        ProgramModel endProgram = mEpg.getProgramStartBefore(mEndOfYesterday);
        int programIndex = mPrograms.indexOf(endProgram);
        return programIndex == -1 ? mProgramList.getActiveIndex() : programIndex;
    }

    /**
     * Converts a poster index into the header title to highlight. The order of checks matters:
     * TOMORROW is tested before NEXT, and YESTERDAY before PREVIOUS, so day-boundary titles win.
     * With a current program from 20:00 to 21:00, a program starting at 21:00 today is NEXT, and
     * one starting at 19:00 today is PREVIOUS.
     */
    private int getTimeIndexByProgramIndex(int programIndex) {
        if (mProgramList.getAdapter() != null && mProgramList.getAdapter().getItemCount() != 0) {
            ProgramModel program = ((AbstractPosterAdapter<ProgramModel>)mProgramList.getAdapter()).getItem(programIndex);
            if (mNowProgram != null) {
                if (program == mNowProgram) {
                    return NOW_INDEX;
                }
                if (program.startTime >= mStartOfTomorrow) {
                    return TOMORROW_INDEX;
                }
                if (program.startTime >= mNowProgram.endTime) {
                    return NEXT_INDEX;
                }
                if (program.startTime <= mEndOfYesterday) {
                    return YESTERDAY_INDEX;
                }
                if (program.startTime <= mNowProgram.startTime) {
                    return PREVIOUS_INDEX;
                }
                // A program that starts strictly inside the current program's slot, but is a
                // different object, is still labelled NOW.
                return NOW_INDEX;
            }
            // Without a current program, the same order is applied with the system clock in place
            // of the current program's times.
            if (program.startTime >= mStartOfTomorrow) {
                return TOMORROW_INDEX;
            }
            if (program.startTime >= System.currentTimeMillis()) {
                return NEXT_INDEX;
            }
            if (program.startTime <= mEndOfYesterday) {
                return YESTERDAY_INDEX;
            }
            if (program.startTime <= System.currentTimeMillis()) {
                return PREVIOUS_INDEX;
            }
            return NOW_INDEX;
        }
        return NOW_INDEX;
    }

    @Override
    public boolean onItemClickListener(AbsList view, ListAdapter<?> adapter, boolean touched, int adapterIndex, Actor actor) {
        // Only touch clicks on the poster list open a program, and the method always returns
        // false.
        if (isProgramsExist() && view == mProgramList && touched) {
            ProgramModel program = mPrograms.get(adapterIndex);
            ProgramModel.handleProgramClick(mGLListener, program);
        }
        return false;
    }

    @Override
    public void onActiveItemChanged(AbsList view, ListAdapter<?> adapter, int oldAdapterIndex,
                                    Actor oldItemView, int newAdapterIndex, Actor newItemView) {
        // Adapter indexes equal mPrograms indexes, because the adapter was built from that list.
        ProgramModel program = mPrograms.get(newAdapterIndex);
        mSelectedProgram = program;
        // Setup program text info
        mProgramTime.setText(getTimeRangeOfProgram(program), true);
        mProgramName.setText(program.getName(), true);
        // Setup Buttons
        updateIcons(program);
    }

    // ------------------------------------------------------------------------------------
    // ************************** Actor Recycler ******************************************

    void recycle() {
        // Releases the logo and every poster, and cancels the pending EPG request by its stored
        // id.
        mChannelLogoView.recycle();
        mProgramList.recycleAll();
        RequestManager.cancelRequestsByIds(mEpgRequestId);
    }

    // ------------------------------------------------------------------------------------
    // ************************** Update Actor *******************************************
    void update(ChannelModel channel) {
        // The EPG state is checked for the channel currently bound in mChannel. setChannel runs
        // again only when that channel now has an EPG that this view does not yet hold. Otherwise
        // only the logo is rebound and the list re-laid out, and the EPG is not reloaded.
        if (EpgCache.getInstance().getEpgState(mChannel.id) == EpgCache.EpgState.HAS_EPG && mEpg == null) {
            setChannel(channel);
        } else {
            mChannelLogoView.setChannel(channel);
            mProgramList.requestLayout();
        }
    }

    // ------------------------------------------------------------------------------------
    // ************************** Key Listeners *******************************************

    @Override
    public boolean keyDown(int keycode, int character) {
        // The poster list gets first chance at every key press, then the group.
        if (GdxHelper.keyDown(mProgramList, keycode, character)) {
            return true;
        }

        return super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        // The Rec key is consumed only when the PVR button is keyable and startRecordOrderScreen
        // accepts the selected program. Otherwise it falls through to the list and then to the
        // group.
        if (Keys.isRec(keycode) &&
                GdxHelper.isKeyable(mPVRButton) && startRecordOrderScreen()) {
            return true;
        }

        if (GdxHelper.keyUp(mProgramList, keycode)) {
            return true;
        }
        return super.keyUp(keycode);
    }

}
