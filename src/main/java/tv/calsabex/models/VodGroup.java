/*
 * Represents one VOD category, with an id, a name, the items loaded for it and paging counters
 * (count, page, totalPage, total). The name is upper-cased by setName and again by getName, so a
 * name passed to the constructor also reads back in upper case.
 */
package tv.calsabex.models;

import java.util.ArrayList;

import org.json.JSONArray;

public class VodGroup {
    private String name = "";
    private String id = "";
    public ArrayList<VodItem> arrayVodItems = new ArrayList<>();
    public int count = 0;
    public int page = 0;
    /**
     * Starts at page 0 of 1 total page before any paging data is set.
     */
    public int totalPage = 1;
    public int total = 0;
    private JSONArray genres;

    public VodGroup() {

    }

    public VodGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Falls back to a new empty list only when the field has been set to null. Items added to that
     * fallback list are not stored in the group.
     */
    public ArrayList<VodItem> getArrayVodItems() {
        return arrayVodItems != null ? arrayVodItems : new ArrayList<VodItem>();
    }

    public VodItem getVodListItemsById(int position) {
        return arrayVodItems.get(position);
    }

    public void setArrayVodItems(ArrayList<VodItem> arrayVodItems) {
        this.arrayVodItems = arrayVodItems;
    }

    /**
     * Appends to the existing list in place rather than replacing it, keeping earlier items first.
     */
    public void addArrayVodListItems(ArrayList<VodItem> arrayVodItems) {
        this.arrayVodItems.addAll(arrayVodItems);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name.toUpperCase();
    }

    public void setName(String name) {
        this.name = name.toUpperCase();
    }
}
