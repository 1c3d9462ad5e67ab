/*
 * Callbacks that take a channel item for setUrl and requestParentCode, and a list of channel
 * groups for setGroupChannels.
 */
package tv.calsabex.ui.channel;

import java.util.ArrayList;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;

public interface FragmentChannelsListener {
    void setUrl(Item channelItem);

    void requestParentCode(Item channelItem);

    void setGroupChannels(ArrayList<GroupsItem> list);

}
