/*
 * Describes one list row, most likely a channel: icon, name, programme description, id, EPG start
 * and end, archive flag, group, a video flag and an int protection value. Its Parcelable form
 * carries only the name. A copy rebuilt from a Parcel therefore has empty strings for every other
 * text field and default values for the primitives. Two items are equal when their names and
 * archive flags match.
 */
package tv.calsabex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RItem  implements Parcelable {

    /**
     * Resets every string to "" and then reads back the one string that writeToParcel writes. A
     * null name from the parcel leaves chName as "".
     */
    protected RItem(Parcel in) {
        icon = "";
        chName = "";
        chDesc = "";
        chId = "";
        epgStart = "";
        epgEnd = "";
        haveArc = "";
        group = "";
        // read back the name written by writeToParcel
        String name = in.readString();
        if (name != null) {
            chName = name;
        }
    }

    /**
     * Used by Android to rebuild items from a Parcel and to create typed arrays of them.
     */
    public static final Creator<RItem> CREATOR = new Creator<RItem>() {
        @Override
        public RItem createFromParcel(Parcel in) {
            return new RItem(in);
        }

        @Override
        public RItem[] newArray(int size) {
            return new RItem[size];
        }
    };

    private String icon = "";
    private String chName = "";
    private String chDesc = "";
    private String chId = "";
    private String epgStart = "";
    private String epgEnd = "";
    private String haveArc = "";
    /**
     * Stays 0 until setServertime is called.
     */
    private long servertime;
    private String group = "";
    private boolean isVideo;
    private int isProtected;

    public RItem(String title) {
        this.chName = title;
    }

    /**
     * Leaves group at its "" default; setGroup must be used to assign it.
     */
    public RItem(String icon, String name, String epg_progname, String id, String epg_start, String epg_end, String have_arc, boolean isVideo, int isProtected) {
        this.icon = icon;
        this.chName = name;
        this.chDesc = epg_progname;
        this.chId = id;
        this.epgStart = epg_start;
        this.epgEnd = epg_end;
        this.haveArc = have_arc;

        this.isVideo = isVideo;
        this.isProtected = isProtected;
        this.servertime = servertime;
    }

    public String getHaveArc() {
        return haveArc;
    }

    /**
     * Only the exact string "1" counts as having an archive; any other value, including "", gives
     * false.
     */
    public boolean isArc() {
        return haveArc.equals("1");
    }

    public void setHaveArc(String haveArc) {
        this.haveArc = haveArc;
    }

    public int getIsProtected() {
        return isProtected;
    }

    public void setIsProtected(int isProtected) {
        this.isProtected = isProtected;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * "1" sets the flag and "0" clears it. Any other value leaves the current flag unchanged.
     */
    public void setVideo(String video) {
        if (video.equals("1")) {
            this.isVideo =true;
        } else if (video.equals("0")) {
            this.isVideo= false;
        }
    }

    public void setServertime(long servertime) {
        this.servertime= servertime;
    }

    public void setName(String name) {
        this.chName= name;
    }
    public void setEpg_progname(String epg_progname) {
        this.chDesc= epg_progname;
    }
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.chId = id;
    }

    public void setEpg_start(String epg_start) {
        this.epgStart = epg_start;
    }

    public void setEpg_end(String epg_end) {
        this.epgEnd = epg_end;
    }

    public String getName() {
        return chName;
    }
    public String getEpg_progname() {
        return chDesc;
    }
    public String getIcon() {
        return icon;
    }

    public String getId() {
        return chId;
    }
    public String getEpg_start() {
        return epgStart;
    }
    public String getEpg_end() {
        return epgEnd;
    }

    public long getServertime() {
        return servertime;
    }

    /**
     * Checks the archive flag first and then compares names, treating two null names as equal. For
     * example, two "News" items are unequal when only one has haveArc "1".
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof RItem))
            return false;

        RItem o = (RItem) obj;

        if (this.isArc() != o.isArc())
            return false;

        return getName() != null ? getName().equals(o.getName()) : o.getName() == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the name. The Parcel constructor reads exactly one string, so both sides must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.chName);
    }
}
