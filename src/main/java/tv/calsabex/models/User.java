/*
 * Chat author record: the constructor sets every field and the getters return them unchanged.
 * online is stored, but no method here reads it.
 */
package tv.calsabex.models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Author of a support chat message: the client or support.
 */
public class User implements IUser {

    private String id;
    private String name;
    private String avatar;
    /**
     * Fixed at construction; no getter or setter touches it.
     */
    private boolean online;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
