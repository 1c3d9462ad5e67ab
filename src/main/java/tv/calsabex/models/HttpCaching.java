/*
 * Gson-mapped holder for a "list" of integers and a "value" string, with getList returning the
 * integers as text.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class HttpCaching {

    @SerializedName("list")
    @Expose
    private List<Integer> list = null;
    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Builds a new list on each call, for example [3, 15] becomes ["3", "15"]. A list that was
     * never set or deserialized is null and throws NullPointerException.
     */
    public List<String> getList() {
        List<String> strList = new ArrayList<>();
        for (int i : list) {
            strList.add(String.valueOf(i));
        }
        return strList;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }

}
