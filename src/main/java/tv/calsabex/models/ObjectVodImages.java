/*
 * Serializable holder for one image's id, size, width, height, url, type and format. All are
 * strings in public fields, set together by the single constructor.
 */
package tv.calsabex.models;

import java.io.Serializable;

/**
 * Object Vod Images
 */

public class ObjectVodImages implements Serializable {

    public String id;
    public String size;
    public String width;
    public String height;
    public String url;
    public String type;
    public String format;

    public ObjectVodImages(String id, String size, String width, String height, String url, String type, String format) {
        this.id = id;
        this.size = size;
        this.width = width;
        this.height = height;
        this.url = url;
        this.type = type;
        this.format = format;
    }
}
