/*
 * Gson-mapped stream server setting: the current "value" plus a "list" of entries. The unqualified
 * List element type is a type in this package, not java.util.List, which is why java.util.List is
 * always written out in full. getValues and getTitles project the entries into parallel lists of
 * getIp and getDescr results in the same order, so index i in each refers to the same entry.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class StreamServer {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("list")
    @Expose
    private java.util.List<List> list = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public java.util.List<List> getList() {
        return list;
    }

    public java.util.List<String> getValues() {
        java.util.List<String> items = new ArrayList<>();
        for (List i : list) {
            items.add(i.getIp());
        }
        return items;
    }

    public java.util.List<String> getTitles() {
        java.util.List<String> items = new ArrayList<>();
        for (List i : list) {
            items.add(i.getDescr());
        }
        return items;
    }

    public void setList(java.util.List<List> list) {
        this.list = list;
    }
}
