/*
 * Builds one day's archive programme list for one channel from the "epg" JSON array. Each entry
 * becomes an Item carrying the channel id, the requested date key and its start. Its end is the
 * next entry's start; the last entry instead ends at 23:59:59 of its own day and is marked
 * archived and not live. A JSON or null error stops parsing, and the items already added are kept.
 */
package tv.calsabex.models;

import android.content.Context;

import java.io.Serializable;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.calsabex.Item;
import tv.calsabex.presenter.Presenter;

public class ObjectEpgArc implements Serializable {

    private ArrayList<Item> programsArray = new ArrayList<>();

    private String key;

    /**
     * time_offset is in hours and changes only the displayed start text; the stored start and end
     * values stay raw Unix seconds.
     */
    public ObjectEpgArc(Context cont, JSONObject resp, String cid, String dt, long time_offset, long isTimeshift) {

        this.key = dt;

        try {

            // A missing or null "epg" leaves the programme list empty.
            if (!resp.has("epg") || resp.isNull("epg"))
                return;

            JSONArray epgTmp = resp.getJSONArray("epg");

            for (int i = 0; i < epgTmp.length(); i++) {

                JSONObject epgJson = epgTmp.getJSONObject(i);
                Item item = new Item();
                item.setDateToPost(dt);
                item.setCid(cid);

                if (epgJson.has("progname") && (false == epgJson.isNull("progname")))
                    item.setDesc(epgJson.getString("progname"));

                // An entry without ut_start keeps 0 and so starts at the epoch.
                long tsValue = 0;

                if (epgJson.has("ut_start") && (false == epgJson.isNull("ut_start")))
                    tsValue = epgJson.getLong("ut_start");

                // Example: ut_start 1000 with time_offset 2 passes 1000 + 7200 = 8200 to
                // Presenter.timeStampToTime.
                item.setStartS(Presenter.timeStampToTime(tsValue + (3600 * time_offset)));

                item.setStart(String.valueOf(tsValue));
                item.setStartL(tsValue);

                // If the next entry has no ut_start, this item gets no end at all.
                if (i < epgTmp.length() - 1) {
                    JSONObject epgJsonNext = epgTmp.getJSONObject(i + 1);
                    if (epgJsonNext.has("ut_start") && (false == epgJsonNext.isNull("ut_start"))) {
                        long tsValueNext = epgJsonNext.getLong("ut_start");
                        long offsetSeconds = time_offset / 1000;
                        item.setEnd(String.valueOf(tsValueNext));
                        item.setEndL(tsValueNext);
                    }
                }

                // the last programme ends at the end of its day
                if (i == epgTmp.length() - 1) {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(tsValue * 1000);

                    Calendar c2 = Calendar.getInstance();
                    // Time.valueOf gives 23:59:59 on the epoch day, and the three set calls move
                    // it to the start's date in the device's default time zone.
                    c2.setTime(Time.valueOf("23:59:59"));
                    c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
                    c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
                    c2.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH));

                    // Converted back from milliseconds to seconds to match startL; the string end
                    // is not set for the last item.
                    item.setEndL(c2.getTimeInMillis() / 1000);

                    item.setHaveArc(true);
                    item.setLive(false);
                }

                programsArray.add(item);
            }
        } catch (JSONException e) {
            // The loop ends here, and items parsed before the error stay in the list.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Item> getProgramsArray() {
        return programsArray;
    }
}
