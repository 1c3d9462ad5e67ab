/*
 * Plain Lombok bean for one stored bookmark, with ids, names, a mark time, a type tag, timestamps
 * and an owner.
 */
package tv.calsabex.beans;

import lombok.Data;

@Data
public class BookmarkDatabaseBean {

    private int id;

    private int insideId;

    private String name;

    private String channelName;

    private String title;

    private long markTime;

    private String type;

    private int dtCreate;
    private int dtStart;
    private int dtEnd;
    private int ownerId;

    /**
     * New bookmarks start unprotected until set.
     */
    private boolean protect = false;
}
