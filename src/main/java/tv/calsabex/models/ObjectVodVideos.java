/*
 * Holds one playable video of a title, built by ObjectVodInfo from each element of the "videos"
 * array. Every value is stored as a string except the int content id.
 */
package tv.calsabex.models;

import java.io.Serializable;

public class ObjectVodVideos implements Serializable {
            public String id = "0";
            public int    idContent =0;
            public String num  = "0";
            public String title  = "";
            public String size   = "0";
            public String width  = "0";
            public String height = "0";
            public String url    = "0";
            public String format = "0";
            public String codec  = "0";

    /**
     * This is the only constructor and it assigns every field, so the initial values above are
     * always replaced by the arguments.
     */
    public ObjectVodVideos(String id, int idContent, String num, String title, String size, String width, String height, String url, String format, String codec) {
        this.id = id;
        this.idContent = idContent;
        this.num  = num;
        this.title  = title;
        this.size   = size;
        this.width  = width;
        this.height = height;
        this.url    = url;
        this.format = format;
        this.codec  = codec;
    }
}
