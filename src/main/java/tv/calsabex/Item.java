/*
 * Holds one playable entry (a channel, a programme or a video) with its times, description, flags
 * and parent group; Lombok @Data fills in accessors for fields that have no hand-written ones.
 * Start and end times are kept both as strings and as longs, and the getters pick whichever is
 * set, so callers can supply either form. Several flags also accept int or string input, where
 * only 1 or "1" means true. The bitmap and the playback position are transient and are dropped on
 * serialization.
 */
package tv.calsabex;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import tv.calsabex.models.ObjectVodVideos;

@Data
public class Item implements Serializable {

    private GroupsItem parentGroup;
    private String group;
    private String start = "0";
    private String startS = "0";
    private String name = "";
    private String title;
    private String end = "";
    private String url = "";
    private String buffer = "";
    private String shortDesc = "";
    private String desc = "";
    private String cid = "";
    private String filmId = null;
    private String icon = "";

    private String parentCode = "";
    private String dateToPost = "0";
    private boolean fromArc = false;
    private boolean haveArc = false;
    private boolean video = true;
    private boolean live = true;
    private boolean protect = false;
    private boolean storeCode = false;
    private boolean fromGrid = false;
    private boolean newProgram = false;

    private int type;
    private int pos = 0;

    private long servertime;
    private long startL = 0;
    private long endL = 0;
    /**
     * Zero means no override; getNewStart and getNewStartL then fall back to startL.
     */
    private long newStartL = 0;

    private long gridStamp = 0;
    private Bundle bundle;


    private ArrayList<Item> fullList = new ArrayList<>();
    private transient Bitmap bitmap;
    private List<ObjectVodVideos> videosList;

    private transient long currentPosition;

    public String getStartS() {
        return startS;
    }

    public void setStartS(String startS) {
        this.startS = startS;
    }

    public boolean isLive() {
        return live;
    }


    /**
     * With newStartL 0 and startL 1500 this returns "1500"; once newStartL is 1800 it returns
     * "1800".
     */
    public String getNewStart() {
        if (newStartL == 0) {
            return String.valueOf(startL);
        } else {
            return String.valueOf(newStartL);
        }

    }

    public long getNewStartL() {
        return newStartL == 0 ? startL : newStartL;
    }

    // Falls back to parsing the string start when no numeric value was set.
    public long getStartL() {
        // The literal "null" is skipped along with null and empty; any other non-numeric string
        // throws NumberFormatException.
        if (startL == 0 && start != null && !start.isEmpty() && !start.equals("null")) {
            return Long.parseLong(start);
        }
        return startL;
    }

    public void setStartL(long startL) {
        this.startL = startL;
        // Keeps the string form in step, so getStart and getStartL agree.
        start = String.valueOf(startL);
    }

    // The string end takes precedence over the numeric value when present.
    public long getEndL() {
        // Because end defaults to "", endL is used only until setEnd gives a non-empty value;
        // after that the parsed string wins, even if endL differs.
        if (end != null && !end.isEmpty() && !end.equals("null")) {
            return Long.parseLong(end);
        }
        return endL;
    }


    public int getLength() {
        // Both bounds are in seconds and are converted to milliseconds, so start 100 and end 160
        // give a length of 60000. If either bound is zero it counts as unknown, and the result is
        // 0.
        if (getStartL() != 0 && getEndL() != 0) {
            long startMs = getStartL() * 1000;
            long endMs = getEndL() * 1000;

            return (int) endMs - (int) startMs;
        } else return 0;
    }


    public int getTime() {
        if (getStartL() != 0 && getEndL() != 0) {

            long startMs = getStartL() * 1000;

            // Measures elapsed milliseconds from the programme start to the device clock, not to
            // servertime.
            return (int) System.currentTimeMillis() - (int) startMs;
        } else return 0;
    }

    public int getIntEnd() {
        // end defaults to "", so this throws NumberFormatException until a numeric end is set.
        return Integer.parseInt(end);

    }


    public void setIsProtected(boolean isProtected) {
        this.protect = isProtected;
    }

    public void setIsProtected(String isProtected) {
        // Only the exact string "1" protects; a null argument throws NullPointerException.
        protect = isProtected.equals("1");
    }

    public void setIsProtected(int isProtected) {
        if (isProtected == 1)
            protect = true;
        else protect = false;
    }

    public boolean isProtect() {
        return protect;
    }


    public boolean isVideo() {
        return video;
    }

    public void setVideo(String video) {
        // Only "1" marks this as video; any other value, including "true", clears the flag.
        this.video = video.equals("1");
    }

    // Does not change the video flag.
    public void setVideo(boolean video) {
    }


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public boolean isFromArc() {
        return fromArc;
    }

    public void setFromArc(boolean fromArc) {
        this.fromArc = fromArc;
    }

    public void setFromArc(int fromArc) {
        if (fromArc == 1)
            this.fromArc = true;
        else this.fromArc = false;
    }

    public void setFromArc(String fromArc) {
        this.fromArc = fromArc.equals("1");
    }


    public boolean isHaveArc() {
        return haveArc;
    }

    public void setHaveArc(boolean haveArc) {
        this.haveArc = haveArc;
    }

    public void setHaveArc(int haveArc) {
        if (haveArc == 1)
            this.haveArc = true;
        else this.haveArc = false;
    }

    public void setHaveArc(String haveArc) {
        this.haveArc = haveArc.equals("1");
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
        // A null or empty start leaves the previous startL in place rather than zeroing it.
        if (start != null && !start.isEmpty())
            startL = Long.parseLong(start);
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getType(){
        return  type;
    }
    public void setType(int type){
        this.type = type;
    }

    // First line of the description.
    public String getShortDesc() {
        // The result comes from desc alone; the shortDesc field is not consulted. An empty desc
        // yields "".
        if (desc == null) {
            return "";
        }
        return desc.split("\n")[0];
    }

    public String getFullDesc() {
        return desc == null ? "" : desc;
    }

    // Second line of the description, or empty if there is none.
    public String getDesc() {
        if (desc == null) {
            return "";
        }
        // String.split drops trailing empty strings, so "Title\n" gives one element and an empty
        // result.
        String[] lines = desc.split("\n");
        if (lines.length > 1) {
            return lines[1];
        }
        return "";
    }

    public String getTitle() {
        return title;
    }


    public long getServertime() {
        return servertime;
    }

    public void setServertime(long servertime) {
        this.servertime = servertime;
    }

    public List<ObjectVodVideos> getVideosList() {
        return videosList;
    }

    public void setVideosList(List<ObjectVodVideos> videosList) {
        this.videosList = videosList;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }
}
