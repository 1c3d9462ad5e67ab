/*
 * Converts a channel-list JSON response into GroupsItem objects, each holding its channels as Item
 * objects. Gson maps the response text onto ChannelList, Group and Channel models, and the
 * constructor copies their fields across once. getGroupsArray returns the stored list itself.
 * getChannelsItem builds new per-group lists in the same group order. Each Item keeps a link back
 * to its parent GroupsItem as well as the group's name.
 */
package tv.calsabex.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.URLGenerator;

public class ObjectChannelList {

    /**
     * Filled only by the constructor, in the order the groups appear in the response.
     */
    private java.util.ArrayList<GroupsItem> groups = new ArrayList<>();

    private GsonBuilder builder;
    private Gson gson;

    public ObjectChannelList(JSONObject response) {
        builder = new GsonBuilder();
        gson = builder.create();

        String str = response.toString();

        ChannelList cl = gson.fromJson(str, ChannelList.class);


        for (Iterator<Group> it = cl.getGroups().iterator(); it.hasNext(); ) {
            Group genre = it.next();
            GroupsItem objGroupItem = new GroupsItem();
            objGroupItem.setId(genre.getId());
            objGroupItem.setName(genre.getName());
            ArrayList<Item> newChannels = new ArrayList<>();

            for (Channel channel : genre.getChannels()) {

                // Set again for each channel, so the group's archive flag ends up as the last
                // channel's value; a group with no channels never has it set here.
                objGroupItem.setIsArc(channel.getHaveArchive());
                Item newChan = new Item();
                newChan.setParentGroup(objGroupItem);
                newChan.setGroup(objGroupItem.getName());
                newChan.setHaveArc(channel.getHaveArchive());
                // If getProtected returns null, intValue throws NullPointerException and the
                // constructor fails.
                newChan.setIsProtected(channel.getProtected().intValue());
                newChan.setCid(channel.getId());
                newChan.setName(channel.getName());
                newChan.setVideo(channel.getIsVideo());
                newChan.setHaveArc(channel.getHaveArchive());
                // A new URLGenerator per channel turns the big icon field into the image URL.
                newChan.setIcon(new URLGenerator().getImageUrl(channel.getBigIcon()));
                newChan.setDesc(channel.getEpgProgname());
                newChan.setStart(channel.getEpgStart());
                newChan.setEnd(channel.getEpgEnd());
                
                newChannels.add(newChan);

            }

            objGroupItem.setChannelList(newChannels);
            groups.add(objGroupItem);
        }
    }

    public ArrayList<GroupsItem> getGroupsArray() {
        return groups;
    }

    /**
     * Each group's channels go into a new inner list, so adding to or removing from the result
     * leaves the groups unchanged, though the Item objects are shared.
     */
    public ArrayList<java.util.ArrayList<Item>> getChannelsItem() {

        ArrayList<ArrayList<Item>> mChannelTMPArray = new ArrayList<>();

        for (GroupsItem g : groups) {

            ArrayList<Item> mChannelTMP = new ArrayList<>();

            for (Item ch : g.getChannelList()) {
                mChannelTMP.add(ch);
            }

            mChannelTMPArray.add(mChannelTMP);
        }

        return mChannelTMPArray;
    }
}
