/*
 * Mutable holder of playback state: an item, its type, two counters, flags, two lists and an
 * error, with Lombok @Data generating accessors, equals, hashCode and toString.
 */
package tv.calsabex.beans;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import tv.calsabex.Item;
import tv.calsabex.enums.types.PlayerDataType;
import tv.calsabex.models.ObjectError;

@Data
public class PlayerDataBean {

    private Item item;

    private PlayerDataType playerDataType;

    private int rewind;

    private int duration;

    private boolean playing;

    private boolean firstPlaybackOfBookmark;

    private List<EpgBean> epgBeanList;

    private List<Item> channelList;

    private ObjectError error;

    private boolean firstPlayback;

    /**
     * Both lists start empty rather than null, so callers can add at once; firstPlayback alone
     * starts true.
     */
    public PlayerDataBean() {
        this.rewind = 0;
        this.duration = 0;
        this.epgBeanList = new ArrayList<>();
        this.channelList = new ArrayList<>();
        this.error = null;
        this.firstPlayback = true;
    }
}
