/*
 * Marks each programme of an ordered EPG list as live, upcoming or archived against a shifted
 * current time. It also sets each programme's end to the next programme's start.
 */
package tv.calsabex.ui.epg;

import java.util.List;

import tv.calsabex.Item;
import tv.calsabex.utils.TimeUtils;

public class EpgListUtils {



    public static void resolve(List<Item> list, Long time, int offsetTime, int calendarTimeZone) {

        int curTime = TimeUtils.long2int(time) + offsetTime;

        // Example: offsetTime 0 and calendarTimeZone 2 give 0 - (7200 * -1) = 7200, so every start
        // is moved two hours later before it is compared.
        int offsetDifference = offsetTime - (60 * 60 * calendarTimeZone * -1);

        for (int i = 0; i < list.size(); i++) {
            Item epgItem = list.get(i);

            // Live needs a following item, so the last item is never live; it falls to upcoming or
            // archived.
            if ((epgItem.getStartL() + offsetDifference <= curTime) && (i + 1 <= list.size() - 1 && (list.get(i + 1).getStartL() + offsetDifference > curTime))) {
                epgItem.setLive(true);
                epgItem.setHaveArc(false);

            } else if (curTime < (epgItem.getStartL() + offsetDifference)) {
                epgItem.setLive(false);
                epgItem.setHaveArc(false);

            } else {
                epgItem.setLive(false);
                epgItem.setHaveArc(true);

            }
            // Steps ahead to read the next item's start, then steps back below, so the loop still
            // visits every item once.
            i++;

            if (i > list.size() - 1) {
                epgItem.getStartL();
                // The last item has no successor, so its end is set to 0.
                epgItem.setEndL(0L);
            } else {
                epgItem.setEndL(list.get(i).getStartL());

            }
            i--;
        }
    }
}
