/*
 * Gson-mapped timeshift setting with a current "value" and a list of integer options. getList
 * returns the options as decimal strings in a new list on each call, so [0, 2, 4] becomes ["0",
 * "2", "4"].
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class Timeshift {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("list")
    @Expose
    private java.util.List<Integer> list = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public java.util.List<String> getList() {
        java.util.List<String> items = new ArrayList<>();
        for (Integer i: list) {
            items.add(String.valueOf(i.intValue()));
        }
        return items;
    }

    public void setList(java.util.List<Integer> list) {
        this.list = list;
    }
}
