/*
 * Within one batch, fetches the current recommendations. If the cached model has the same id, the
 * cached model is returned. Otherwise all recommended program ids are loaded in one request, and
 * each program is attached to its recommendation.
 */
package tv.privara.frontstagesdk.requests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.model.RecommendationsModel;

public class GetRecommendationsCommand extends BaseBatchRequest<RecommendationsModel> {

	public GetRecommendationsCommand() {
		super();
	}

	@Override
	public RecommendationsModel execute() throws Exception {
		RecommendationsModel recommendsModel = exec(new GetRecommendsRequest());
		final RecommendationsModel cachedRecommends = RecommendationsCache.getInstance().getValue();
		// A matching id returns the cached model, skips the program request, and discards the
		// freshly fetched model.
		if (cachedRecommends != null && cachedRecommends.getId().equals(recommendsModel.getId())) {
			return cachedRecommends;
		}
		final List<Recommendation> recommends = recommendsModel.getRecommendations();
		// The map is keyed by recommendation id. If ids repeat, the last recommendation wins, and
		// only that one receives a program.
		final Map<Long, Recommendation> recommendsMap = new HashMap<Long, Recommendation>();
		for (Recommendation recommend : recommends) {
			recommendsMap.put(recommend.getId(), recommend);
		}
		List<ProgramModel> replyPrograms = exec(new GetProgramListByIdsRequest(new ArrayList<Long>(recommendsMap.keySet())));

		for (ProgramModel programModel : replyPrograms) {
			Recommendation recommendation = recommendsMap.get(programModel.id);
			// A returned program whose id is not in the map gives null here, and this call then
			// throws a NullPointerException.
			recommendation.setProgram(programModel);
		}
		return recommendsModel;
	}
}
