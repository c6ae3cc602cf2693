/*
 * Shows program search hits as program posters plus a detail line made of two text actors built in
 * getAdditionalActor. Each time the active poster changes, onActiveItemChanged looks up the
 * program's channel in ChannelsCache. It then fills the left text with the channel number and
 * name, and the right text with the start date and time. Applied clicks go to
 * ProgramModel.handleProgramClick, and every click is then passed on to the base class.
 */
package tv.privara.frontstagesdk.search.results;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Date;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.search.tabs.AbstractSearchResultExpandedGroup;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class ProgramResultGroup extends AbstractSearchResultExpandedGroup<ProgramModel> {

    /**
     * Both text actors are created only in getAdditionalActor and written in onActiveItemChanged,
     * so that method relies on getAdditionalActor having run first.
     */
    private TextActor mLeftDetailText;
    private TextActor mRightDetailText;

    public ProgramResultGroup(GLListener listener) {
        super(listener);
    }

    @Override
    public void setItems(List<ProgramModel> items) {
        setItems(items,
                PosterAdapterFactory.PROGRAM_POSTER_WIDTH, PosterAdapterFactory.PROGRAM_POSTER_HEIGHT);
    }

    @Override
    protected AbstractPosterAdapter<ProgramModel> getItemsAdapter(List<ProgramModel> items) {
        return PosterAdapterFactory.getProgramPosterAdapter(items);
    }

    @Override
    protected Actor getAdditionalActor() {
        final LinearGroup detail = new LinearGroup(null);
        detail.setDesiredSize(-2, -2);
        detail.setGravity(Gravity.CENTER);

        // Baseline alignment keeps the bold left text and the regular right text on one line, even
        // though their styles differ.
        detail.setBaseLineAligned(true);

        mLeftDetailText = new TextActor(null);
        mLeftDetailText.setDesiredSize(-2, -2);

        mLeftDetailText.setResourceFontSize(R.dimen.program_search_detailed_info_font_size);
        mLeftDetailText.setFontStyle(TextActor.FontStyle.BOLD);
        detail.addActor(mLeftDetailText);

        mRightDetailText = new TextActor(null);
        mRightDetailText.setDesiredSize(-2, -2);
        mRightDetailText.setResourceFontSize(R.dimen.program_search_detailed_info_font_size);
        detail.addActor(mRightDetailText);

        return detail;
    }

    @Override
    protected String getItemName(ProgramModel item) {
        return TextHelper.upperCaseString(item.getName());
    }

    @Override
    public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int visibleIndex,
            Actor visibleActor, int positionIndex, Actor positionActor) {
        super.onActiveItemChanged(list, adapter, visibleIndex, visibleActor, positionIndex, positionActor);
        final ProgramModel program = getItem(positionIndex);
        // The channel may be absent from the cache; getLeftDetailed then returns an empty string,
        // and only the right part shows.
        final ChannelModel channel = ChannelsCache.getInstance().getChannel(program);
        mLeftDetailText.setText(getLeftDetailed(channel));
        mRightDetailText.setText(getRightDetailed(program));
    }

    @Override
    public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean applied, int positionIndex,
            Actor positionActor) {
        if (applied) {
            ProgramModel model = getItem(positionIndex);
            // Unlike channel results, the click is not consumed here: the base class still
            // receives it, and its return value is used.
            ProgramModel.handleProgramClick(mGLListener, model);
        }
        return super.onItemClickListener(list, adapter, applied, positionIndex, positionActor);
    }


    /**
     * For example, a channel numbered 5 and named News is formatted with
     * search_result_program_left and then upper-cased; a null channel gives an empty string.
     */
    private String getLeftDetailed(ChannelModel channel) {
        String channelInfo = "";
        if(channel != null){
            channelInfo = TextHelper.getFmtString(R.string.search_result_program_left,
                    channel.number, channel.getName());
        }
        return TextHelper.upperCaseString(channelInfo);
    }

    private String getRightDetailed(ProgramModel program) {
        // The date and the time both come from the same start date, formatted with the ddMM and
        // HHmm formatters; the " / " prefix separates them from the left text.
        Date startDate = program.getStartTimeDate();
        return " / " + TextHelper.getFmtString(R.string.search_result_program_right,
                TimeHelper.getDateFormatter_ddMM().format(startDate),
                TimeHelper.getDateFormatter_HHmm().format(startDate));
    }
}
