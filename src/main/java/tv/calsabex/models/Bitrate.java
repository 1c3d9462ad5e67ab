/*
 * Gson model of bitrate settings. value holds one selected bitrate string, and names holds the
 * options, each a Name with a value and a title. getList and getNames build a new list from names
 * on every call, and getBitrateNameByValue maps a value back to its title.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class Bitrate {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("list")
    @Expose
    private List<String> list = null;
    @SerializedName("names")
    @Expose
    private List<Name> names = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getList() {
        List<String> list = new ArrayList<>();
        // Requires names to be set; iterating a null names list throws NullPointerException.
        for (Name nm : names) {
            list.add(nm.getVal());
        }
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public List<String> getNames() {
        List<String> list = new ArrayList<>();
        for (Name nm : names) {
            list.add(nm.getTitle());
        }
        return list;
    }

    public void setNames(List<Name> names) {
        this.names = names;
    }

    /**
     * Returns the title of the first entry whose value equals val, or null when none match; with
     * entries (1, Low) and (2, High), val "2" gives High.
     */
    public String getBitrateNameByValue(String val) {
        for (Name nm : names) {
            if (nm.getVal().equals(val)) return nm.getTitle();
        }
        return null;
    }
}
