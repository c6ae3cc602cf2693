/*
 * Fetches content categories, optionally limited to a comma-separated set of service keys. In
 * extended mode, the category with id 0 is removed from the parsed list before it is returned.
 */
package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetContentCategoryList extends SubscriberRequest<List<CategoryModel>> {

	public static final String NAME = "getAllCategoryList";

	private static final String EXTENDED_KEY = "extended";
	private static final String SERVICE_BKEYS = "serviceBKeys";
	/**
	 * The id of the category that `filterAllCategory` removes in extended mode.
	 */
	private static final int ALL_CATEGORY_ID = 0;
	private boolean mIsExtended = false;
	private String mServiceBKeys = null;

	public GetContentCategoryList(List<String> serviceBKeys, boolean isExtended) {
		// The keys are joined both for the superclass and for the field, giving the same string
		// each time.
		super(NAME, joinKeys(serviceBKeys), isExtended);
		mServiceBKeys = joinKeys(serviceBKeys);
		mIsExtended = isExtended;
	}

	private static String joinKeys(List<String> keys) {
		// For example, ["a","b"] becomes "a,b" and null stays null. An empty list gives an empty
		// string, which is non-null and so is still sent as a parameter.
		return keys == null ? null : TextUtils.join(",", keys);
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		// The extended flag is always sent, as "true" or "false".
		urlBuilder.addParam(EXTENDED_KEY, Boolean.toString(mIsExtended));
		if (mServiceBKeys != null) {
			urlBuilder.addParam(SERVICE_BKEYS, mServiceBKeys);
		}
	}

	@Override
	protected List<CategoryModel> processJsonResponse(JSONObject responseJson) throws Exception {
		List<CategoryModel> categories = getResultEntitesFrom(responseJson, new EntityFactory<CategoryModel>() {

			@Override
			public CategoryModel createByJson(JSONObject entityJson) {
				return new CategoryModel(entityJson);
			}
		});
		// Filtering happens only when `mIsExtended` is true. Otherwise the parsed list is returned
		// unchanged.
		return mIsExtended ? filterAllCategory(categories) : categories;
	}

	/**
	 * Removes every category whose id is 0 from the given list in place and returns the same list.
	 * Iterator removal lets elements be dropped during the walk without a concurrent-modification
	 * error.
	 */
	private List<CategoryModel> filterAllCategory(List<CategoryModel> categories) {
		Iterator<CategoryModel> iterator = categories.iterator();
		while (iterator.hasNext()) {
			CategoryModel category = iterator.next();
			if (category.id == ALL_CATEGORY_ID) {
				iterator.remove();
			}
		}
		return categories;
	}
}
