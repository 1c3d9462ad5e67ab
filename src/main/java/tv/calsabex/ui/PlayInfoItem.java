package tv.calsabex.ui;

import lombok.Setter;

/**
 * What is playing: channel, programme times and description, parental code, and whether it is a
 * video and an archive recording.
 */
@Setter
public class PlayInfoItem {
    private String cid;
    private String name;
    private String epgStart;
    private String start;
    private String end;
    private String shortDesc;
    private String parentCode;
    private boolean video;
    private boolean arc;
}
