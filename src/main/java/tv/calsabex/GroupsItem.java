/*
 * Holds one channel group: an id, an upper-cased name, its list of Item entries and two flags read
 * back as booleans; it is Serializable, so a group and its items can travel together.
 */
package tv.calsabex;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupsItem implements Serializable {
    private String id;
    private String name;
    private ArrayList<Item> channelList = new ArrayList<>();
    private String isArc;
    /**
     * Starts at 1, so a group counts as protected until a zero is set.
     */
    private int isProtected = 1;


    public GroupsItem() {/* no-op */}

    public GroupsItem(String id, String name, ArrayList<Item> channelList) {
        this.id = id;
        this.name = name;
        this.channelList = channelList;
    }

    public ArrayList<Item> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<Item> channelList) {
        this.channelList = channelList;
    }

    /**
     * Only the exact string "0" turns archive off; null (the default) and any other value, such as
     * "1" or "", count as archive.
     */
    public boolean isArc() {
        return isArc == null || !isArc.equals("0");
    }

    public void setIsArc(String isArc) {
        this.isArc = isArc;
    }

    public boolean isProtected() {
        return isProtected != 0;
    }

    public void setIsProtected(int isProtected) {
        this.isProtected = isProtected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name.toUpperCase();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
