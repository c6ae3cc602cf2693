/*
 * Pages through adapter actors that each fill the whole pager, on top of the AbsList scrolling
 * machinery. A fast fling moves one page from the page that was active when the touch began. A
 * jump to an index outside the drawing range becomes a "big range" scroll: every page passed over
 * is an empty StubActor, and only the target index gets a real adapter actor. While that scroll
 * runs, touch input is swallowed. The ActorChanged listener then hears once, from the page active
 * before the jump to the first real page reached.
 */
package tv.privara.frontstagesdk.widget.pager;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public abstract class ActorPager extends AbsList {
    
    public static final int INVALID_INDEX = -1;
    
    /**
     * Index and actor that were active when the current big range scroll started, kept so the
     * listener can report the whole jump as one change; INVALID_INDEX and null when no jump is
     * pending.
     */
    private int mOldIndexBeforeBigRangeScrolling = INVALID_INDEX;
    private Actor mOldActorBeforeBigRangeScrolling;
    
    private ActorChanged mActorChanged;
    
    /**
     * Receives page changes with stub pages filtered out, so both actors are real pages except
     * where a side has no page.
     */
    public interface ActorChanged {
        void onActorChanged(final int prevPageIndex, final int pageIndex, final Actor prevActor, final Actor currentActor);
    }
    
    public ActorPager(final String name) {
        super(name);
    }

    @Override
    protected Actor obtainActor(final int index) {
        // mRecycledActors caches actors by adapter index; scrap marks an actor that must be
        // written back into that cache at the end.
        Actor actor = mRecycledActors.get(index);
        boolean scrap = actor == null;

        // Every index except the big range target gets a stub, reusing one already cached. Its
        // desired size of -1 by -1 is what lets it pass measureChild.
        if (isBigRangeScrolling() && mBigRangeScrollIndexBox != index) {
            // pages between the start and the target of a big range scroll are replaced by empty stubs
            if (actor == null || !(actor instanceof ActorPagerHelper.StubActor)) {
                actor = new ActorPagerHelper.StubActor(null);
                ((ActorPagerHelper.StubActor) actor).setDesiredSize(-1, -1);
                scrap = true;
            }
        } else {
            // Outside a big range scroll, a stub left in the cache is dropped so the adapter
            // builds a real page for that index.
            if (actor instanceof ActorPagerHelper.StubActor) {
                actor = null;
                scrap = true;
            }
            // The adapter is asked again when nothing usable is cached, when the data changed, or
            // when the cached actor is not currently active. If it returns a different instance
            // from the one passed in, scrap makes the cache hold the new one.
            if (scrap || mDataChanged || !mActiveActors.contains(actor)) {
                final Actor cachedActor = actor;
                actor = mAdapter.getActor(index, actor);
                scrap |= actor != cachedActor;
            }
        }
        if (scrap) {
            mRecycledActors.put(index, actor);
        }
        return actor;
    }

    @Override
    protected void measureChild(final Actor actor) {
        // Only children whose desired width and height are both -1 are accepted. Each is measured
        // to the pager's own measured size less its margins, so every page fills the pager.
        if (actor.getDesiredWidth() == -1 && actor.getDesiredHeight() == -1) {
            actor.measure(Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredWidth() - actor.getLeftMargin() - actor.getRightMargin(),
                    1073741824), Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredHeight() - actor.getTopMargin() - actor.getBottomMargin(),
                    1073741824));
            actor.layoutingMeasured();
        } else {
            throw new IllegalArgumentException("Items for ActorPager must be MATCH_PARENT or use GLNewAbsList instead");
        }
    }
    
    @Override
    protected boolean onFling(final float velocityX, final float velocityY) {
        // A fling counts only when its speed along the scroll axis is strictly above
        // THRESOLD_FLING_VELOCITY. For example, with the touched index 3, a velocity of -900 and a
        // direction sign of 1, newIndex is 3 - (-1 * 1) = 4. A slower fling falls through to the
        // base behaviour.
        if (Math.abs(mCoordinateResolver.selectCoordinate(velocityX, velocityY)) > ActorPagerHelper.THRESOLD_FLING_VELOCITY) {
            final int activeIndexWhenTouched = getActiveIndexWhenTouched();
            final int newIndex = activeIndexWhenTouched - (int) Math.signum(mCoordinateResolver.selectCoordinate(velocityX, velocityY)) * getCoordinateDirectionSign();
            if (newIndex != activeIndexWhenTouched) {
                smoothScrollToIndex(newIndex);
                return true;
            }
        }
        return super.onFling(velocityX, velocityY);
    }
    
    @Override
    public void setAdapter(final ListAdapter<?> adapter) {
        if (!(adapter instanceof ActorPagerAdapter)) {
            Log.w(Log.GL, "adapter is not instance of ActorPagerAdapter");
        }
        super.setAdapter(adapter);
    }

    public void setActorChanged(final ActorChanged actorChanged) {
        mActorChanged = actorChanged;
    }
    
    @Override
    protected void notifyActiveChanged(final int prevIndex, final Actor prevActor, final int newIndex, final Actor newActor) {
        // While a big range scroll passes over stub pages, active changes are not reported. The
        // first real actor reached is reported against the index and actor saved when the jump
        // began.
        super.notifyActiveChanged(prevIndex, prevActor, newIndex, newActor);
        if (mActorChanged != null) {
            if (isBigRangeScrolling()) {
                if (!(newActor instanceof ActorPagerHelper.StubActor)) {
                    notifyActorChanged(mOldIndexBeforeBigRangeScrolling, newIndex, mOldActorBeforeBigRangeScrolling, newActor);
                    mOldActorBeforeBigRangeScrolling = null;
                }
            } else {
                notifyActorChanged(prevIndex, newIndex, prevActor, newActor);
            }
        }
    }
    
    private void notifyActorChanged(final int prevIndex, final int newIndex, final Actor prevActor, final Actor newActor) {
        // With mNotifyFirstActiveChangedForce set, the callback is posted through
        // GdxHelper.runOnGdxThread instead of being called inline.
        if (mNotifyFirstActiveChangedForce) {
            GdxHelper.runOnGdxThread(new Runnable() {
                
                @Override
                public void run() {
                    mActorChanged.onActorChanged(prevIndex, newIndex, prevActor, newActor);
                }
            });
        } else {
            mActorChanged.onActorChanged(prevIndex, newIndex, prevActor, newActor);
        }
    }
    
    @Override
    public Actor getActiveActor() {
        Actor actor = super.getActiveActor();
        // A stub is never exposed as the active page; callers get null while one is active.
        if (actor instanceof ActorPagerHelper.StubActor) {
            actor = null;
        }
        return actor;
    }
    
    @Override
    public boolean smoothScrollToIndex(final int index) {
        final int indexDistance = getActiveIndex() - index;
        final int absIndexDistance = Math.abs(indexDistance);

        // Targets inside the drawing range use the normal smooth scroll. Beyond it, a big range
        // scroll runs only if it is enabled, an adapter is set, the index is valid and it differs
        // from the active one. Every other case returns false.
        if (isAdapterIndexInDrawingRange(index)) {
            return super.smoothScrollToIndex(index);
        } else {
            if (mBigRangeScrollingEnabled) {
                if (mAdapter != null) {
                    if (isIndexInAdapterRange(index) && absIndexDistance > 0) {
                        final int direction = indexDistance > 0 ? -1 : 1;
                        
                        mBigRangeScrollIndexBox = index;
                        // This is only filled in when it is still -1. For a 5 page jump it becomes
                        // max(1, 500 / 10) = 50.
                        if (mBigRangeScrollDuration == -1) {
                            mBigRangeScrollDuration = Math.max(1, ActorPagerHelper.PAGER_BIG_RANGE_SCROLL_DURATION / (absIndexDistance * 2));
                        }
                        // The distance is one list size per page in the travel direction. For
                        // example, going from index 2 to 7 gives indexDistance -5 and direction 1,
                        // so distance = 5 * listSize * sign, and the scroller is given its
                        // negation.
                        final int distance = (int) (direction * absIndexDistance * getListSize() * getCoordinateDirectionSign());
                        Log.trace(Log.GL, "smoothScrollToIndex index = ", index, " distance = ", distance);
                        mOldIndexBeforeBigRangeScrolling = getActiveIndex();
                        mOldActorBeforeBigRangeScrolling = mActiveActor;
                        // Any running scroll is stopped first so the new one starts from
                        // mCurrentScroll.
                        mScroller.forceFinished(true);
                        mCoordinateResolver.scrollerStartScroll(mScroller, mCurrentScroll, -distance, ActorPagerHelper.PAGER_BIG_RANGE_SCROLL_DURATION);
                        notifyScrollStateChanged(SCROLL_ACTIVE_SCROLL_STATE);
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(final TouchEvent ev) {
        // During a big range scroll, every touch is intercepted and then ignored in onTouchEvent,
        // so the user cannot interrupt the jump or hand it to a child.
        if (isBigRangeScrolling()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public void onTouchEvent(final TouchEvent ev) {
        if (!isBigRangeScrolling()) {
            super.onTouchEvent(ev);
        }
    }
    
    @Override
    public void abortBigRangeScrolling() {
        super.abortBigRangeScrolling();
        // Clears the saved start of the jump so a later change is not reported against it.
        mOldIndexBeforeBigRangeScrolling = INVALID_INDEX;
        mOldActorBeforeBigRangeScrolling = null;
    }
    
    @Override
    protected void recycleActor(final Actor actor) {
        // Stubs never go to the base recycler; obtainActor creates them as needed and keeps them
        // in mRecycledActors.
        if (!(actor instanceof ActorPagerHelper.StubActor)) {
            super.recycleActor(actor);
        }
    }
    
    @Override
    public void setActiveItemChangeListener(final ActiveItemChangeListener listener) {
        super.setActiveItemChangeListener(listener);
    }

}
