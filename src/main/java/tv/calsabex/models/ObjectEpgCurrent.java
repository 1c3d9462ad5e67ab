/*
 * Turns a current-EPG response into one Item per channel. Gson maps the response onto EpgCurrent,
 * and each Item carries the channel id, the current programme name, and start and end timestamps.
 * getChannelById then finds an item by id with a linear scan.
 */
package tv.calsabex.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import tv.calsabex.Item;

public class ObjectEpgCurrent implements Serializable {

    private ArrayList<Item> channels = new ArrayList<>();

    private GsonBuilder builder;
    private Gson gson;

    public ObjectEpgCurrent(JSONObject response) {

        builder = new GsonBuilder();
        gson = builder.create();

        String str = response.toString();

        EpgCurrent epgresp = gson.fromJson(str, EpgCurrent.class);

        try {
            for (EpgCur epgCur : epgresp.getEpg()) {
                // Runs once only, so i is always 0 and the next entry is index 1; a channel with
                // fewer than two EPG entries has no end to take and is left out.
                for (int i = 0; i < 1 && i + 1 < epgCur.getEpg().size(); i++) {

                    Epg_ epg_ = epgCur.getEpg().get(i);

                    Item item = new Item();
                    item.setCid(String.valueOf(epgCur.getCid()));
                    item.setDesc(epg_.getProgname());
                    item.setStart(epg_.getTs());
                    // The current programme's end is the next entry's timestamp.
                    item.setEnd(epgCur.getEpg().get(i + 1).getTs());

                    channels.add(item);
                }
            }

        } catch (IndexOutOfBoundsException e) {
            // An index error stops the outer loop, and the channels collected so far are kept.
            e.printStackTrace();
        }
    }

    public ArrayList<Item> getChannels() {
        return channels;
    }

    /**
     * Returns the first item whose cid equals id, or null if none matches; a null id throws
     * NullPointerException.
     */
    public Item getChannelById(String id) {

        for (Item channel : channels) {

            if (id.equals(channel.getCid())) return channel;
        }

        return null;
    }
}
