/*
 * Serializable pair of a genre id and name, both public and set by the constructor.
 */
package tv.calsabex.models;

import java.io.Serializable;

/**
 * Object Vod Genres
 */

public class ObjectVodGenres implements Serializable {

    public String id;
    public String name;

    public ObjectVodGenres(String id, String name) {
        this.id = id;
        this.name = name;
    }

}
