/*
 * Callback receiving the group list and, for each group, its list of channel items.
 */
package tv.calsabex.interfaces;

import java.util.ArrayList;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;

public interface OnChannelListChanged {

    void setOnChannelListChanged(ArrayList<GroupsItem> listMap, ArrayList<ArrayList<Item>> listGroup);
}
