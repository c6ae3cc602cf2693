/*
 * Groups a flat category list into rows by category name, so categories that share a name form one
 * row. setItems must run before the other methods. It hands the items to the parent and rebuilds
 * mNames and mCategories, two parallel lists indexed by row. The two id lookups let the screen map
 * between category ids and row indexes.
 */
package tv.privara.frontstagesdk.media.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.media.multirow.MultiRowCategoriesAdapter;
import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.TextHelper;

public class ContentCategoriesAdapter extends MultiRowCategoriesAdapter {

    private List<String> mNames;
    private List<List<CategoryModel>> mCategories;

    public ContentCategoriesAdapter(AbstractVodService vodService, VODShortItemModel vodShortItem) {
        super(vodService, vodShortItem);
    }

    @Override
    public void setItems(List<CategoryModel> items) {
        super.setItems(items);

        // LinkedHashMap keeps rows in the order each name first appears: A(id 1), B(id 2), A(id 3)
        // gives names [A, B] and groups [[1, 3], [2]].
        final Map<String, List<CategoryModel>> itemMap = new LinkedHashMap<String, List<CategoryModel>>();

        for (CategoryModel category : items) {
            String name = category.name;

            if (!itemMap.containsKey(name)) {
                itemMap.put(name, new ArrayList<CategoryModel>());
            }

            List<CategoryModel> currentList = itemMap.get(name);
            currentList.add(category);
        }

        mNames = new ArrayList<String>(itemMap.keySet());
        mCategories = new ArrayList<List<CategoryModel>>(itemMap.values());
    }

    @Override
    protected List<CategoryModel> getCategoryList(int index) {
        return mCategories.get(index);
    }

    @Override
    protected String getText(int index) {
        return TextHelper.upperCaseString(mNames.get(index));
    }

    @Override
    public boolean isExpandable(int index) {
        // A row can expand when any category in its group has a positive quantity; if all have
        // quantity 0 it stays closed.
        for (CategoryModel category : mCategories.get(index)) {
            if (category.quantity > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mNames.size();
    }

    /**
     * Scans rows in order for a category with this id; in the example above, id 3 gives row 1. An
     * unknown id, or a call before setItems, gives row 0.
     */
    public int getIndexByCategoryId(int categoryId) {
        int countSize = 0;

        if (mCategories != null) {

            countSize = mCategories.size();

            for (int i = 0; i < countSize; i++) {
                List<CategoryModel> list = mCategories.get(i);

                if (list != null) {
                    for (CategoryModel item : list) {
                        if (categoryId == item.id) {
                            return i;
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Returns the id of the row's first category, or -3 when the index is out of range, the row is
     * empty or nothing was set.
     */
    public int getCategoryId(int index) {
        if (mCategories != null && index >= 0 && index < mCategories.size()) {
            List<CategoryModel> categoryModels = mCategories.get(index);
            if (categoryModels != null && !categoryModels.isEmpty()) {
                return categoryModels.get(0).id;
            }
        }
        return -3;
    }

}
