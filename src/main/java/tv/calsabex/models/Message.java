package tv.calsabex.models;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A message of the support chat. Without a date it is stamped with the time it was created.
 */
public class Message implements IMessage {

    private String id;
    private User user;
    private String text;
    private Date createdAt;

    public Message(String id, User user, String text) {
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
