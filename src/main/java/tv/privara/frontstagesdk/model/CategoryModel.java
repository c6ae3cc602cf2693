/*
 * Maps a category JSON object onto public fields, offers equality by name and quantity, and turns
 * a category list into its ids. A missing key leaves its field at the Java default. A parse error
 * is printed and keeps the fields read before it.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryModel {
    public static String FILM_ASSET_TYPE = "FILM";
    public static String SERIES_ASSET_TYPE = "SERIES";
    public static String EXTERNAL_FILM_ASSET_TYPE = "EXTERNAL_VIDEO";
    public static String EXTERNAL_SERIES_ASSET_TYPE = "EXTERNAL_SERIES";

    public int id;
    public String name;
    public int quantity;
    public String assetType;

    /**
     * Keeps list order and duplicates; an empty list gives an empty id list.
     */
    public static List<Integer> toCategoryIds(List<CategoryModel> categories) {
        ArrayList<Integer> ids = new ArrayList<Integer>(categories.size());
        for (CategoryModel cat : categories)
            ids.add(cat.id);
        return ids;
    }

    public CategoryModel(JSONObject object) {
        try {

            if (object.has("id")) {
                this.id = object.getInt("id");
            }
            if (object.has("name")) {
                this.name = object.getString("name");
            }
            if (object.has("quantity")) {
                this.quantity = object.getInt("quantity");
            }
            if (object.has("assetType")) {
                this.assetType = object.getString("assetType");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CategoryModel(int aId, String aName) {
        id = aId;
        name = aName;
    }

    private boolean isValid() {
        return name != null;
    }

    /**
     * Ignores id and assetType: both names must be non-null and name and quantity must agree, so a
     * category with a null name never equals even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CategoryModel) {
            CategoryModel other = (CategoryModel) o;
            return isValid() && other.isValid() && name.equals(other.name) && quantity == other.quantity;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals uses, so equal categories share a hash; a
        // null name counts as 0.
        return 31 * (name == null ? 0 : name.hashCode()) + quantity;
    }

    @Override
    public String toString() {
        return "VODCategory[" + id + "," + name + "," + quantity  + "]";
    }
}
