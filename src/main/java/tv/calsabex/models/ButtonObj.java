package tv.calsabex.models;

import java.util.List;

/**
 * One play button of a film: the video it starts and the videos of the same format.
 */
public class ButtonObj {

    private String id;
    private String title;
    private String format;
    private List<ObjectVodVideos> videos;

    public ButtonObj(String id, String title, String format, List<ObjectVodVideos> videos) {
        this.id = id;
        this.title = title;
        this.format = format;
        this.videos = videos;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public List<ObjectVodVideos> getVideos() {
        return videos;
    }
}
