package tv.privara.frontstagesdk.model;

import java.util.List;

/**
 * Result of getRecommends, mapped by Gson from the JSON keys "id" and "recommendations". The id
 * changes whenever the server's set of recommendations changes.
 */
public class RecommendationsModel {
    String id;
    List<Recommendation> recommendations;

    public String getId() {
        return id;
    }

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }
}
