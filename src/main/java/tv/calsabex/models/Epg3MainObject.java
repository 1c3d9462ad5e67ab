/*
 * Turns an epg3 JSON response into ChannelItem objects. Gson parses it into Epg3Object, then each
 * Epg3 entry becomes a channel whose epg list holds one Item per programme, carrying the channel
 * id and name. Start and end times are shifted by servTime divided by 1000, and each programme
 * ends where the next one starts.
 */
package tv.calsabex.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.calsabex.Item;
import tv.calsabex.presenter.Presenter;

public class Epg3MainObject {

    private Epg3Object epg3Oject;
    private ArrayList<ChannelItem> channels;
    private GsonBuilder builder = null;
    private Gson gson = null;

    public Epg3MainObject(JSONObject object, long servTime) {
        channels = new ArrayList<>();
        builder = new GsonBuilder();
        gson = builder.create();
        epg3Oject = gson.fromJson(object.toString(), Epg3Object.class);

        for (Epg3 e : epg3Oject.getEpg3()) {
            // Created with the no-argument constructor, so only id and epg are set and context
            // stays null.
            ChannelItem ch = new ChannelItem();
            Item currentItem = null;
            ArrayList<Item> list = new ArrayList<>();
            for (int i = 0; i < e.getEpg().size(); i++) {
                currentItem = new Item();
                currentItem.setCid(e.getId().toString());
                currentItem.setName(e.getName());
                // With servTime 5000 and starts 100, 200, 300, the items run 105 to 205, 205 to
                // 305, and 305 to 305.
                currentItem.setStartL(e.getEpg().get(i).getUtStart() + servTime / 1000);
                // the last programme ends at its own start time
                currentItem.setEndL(e.getEpg().get(i < e.getEpg().size() - 1 ? i + 1 : i).getUtStart() + servTime / 1000);
                currentItem.setDesc(e.getEpg().get(i).getProgname());
                // The start text is formatted from the raw utStart, without the servTime offset.
                currentItem.setStartS(Presenter.timeStampToTime(e.getEpg().get(i).getUtStart()));
                list.add(currentItem);
            }
            ch.setId(e.getId().toString());
            ch.setEpg(list);
            channels.add(ch);

        }
    }

    /**
     * Returns the list built in the constructor, in the order of the epg3 entries.
     */
    public ArrayList<ChannelItem> getChannelsArray() {
        if (builder == null)
            return channels;
        if (epg3Oject == null)
            return channels;
        return channels;
    }

}
