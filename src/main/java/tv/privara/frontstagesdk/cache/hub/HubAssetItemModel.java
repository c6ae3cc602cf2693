/*
 * Wraps either a hub menu item or a recommendation behind one interface, and the constructor used
 * fixes the type for good. Name and click calls are forwarded by type. Hub items use their own
 * title and listener, while recommendation names are upper-cased and a click opens an asset or
 * program screen.
 */
package tv.privara.frontstagesdk.cache.hub;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.util.TextHelper;

public class HubAssetItemModel {
    public enum Type {
        HubItem, Recommendation
    };

    private HubItemModel mHubItemModel;
    private Recommendation mRecommendation;

    private final Type mType;

    /**
     * Replaces any listener the hub item already had with the given one.
     */
    public HubAssetItemModel(HubItemModel hubItemModel, HubItemModel.HubItemClickListener hubItemClickListener) {
        mHubItemModel = hubItemModel;
        mHubItemModel.setHubItemClickListener(hubItemClickListener);

        mType = Type.HubItem;
    }

    public HubAssetItemModel(Recommendation recommendation) {
        mRecommendation = recommendation;

        mType = Type.Recommendation;
    }

    public HubItemModel getHubItemModel() {
        return mHubItemModel;
    }

    public Recommendation getRecommendation() {
        return mRecommendation;
    }

    public Type getType() {
        return mType;
    }

    public String getName() {
        if (mType == Type.HubItem) {
            return mHubItemModel.getTitle();
        } else {
            return TextHelper.upperCaseString(mRecommendation.getName());
        }
    }

    public void onClick(GLListener glListener) {
        if (mType == Type.HubItem) {
            mHubItemModel.onClick(glListener);
        } else {
            Recommendation recommendation = mRecommendation;

            // Asset recommendations open the asset screen and pass whether the asset is a movie.
            // Program recommendations open only when a program is present, and any other kind does
            // nothing.
            if (recommendation.isAssetType()) {
                glListener.startScreen(GLListener.getScreenFactory().createAssetScreenIntent(
                        recommendation.getId(),
                        recommendation.isMovie(),
                        true));
            } else if (recommendation.isProgramType()) {
                ProgramModel programModel = recommendation.getProgram();
                if (programModel != null) {
                    ProgramModel.handleProgramClick(glListener, programModel);
                }
            }
        }
    }

}
