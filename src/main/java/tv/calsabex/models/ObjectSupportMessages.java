/*
 * Gson-mapped support reply: a status flag and a list of SupportMessage entries, with plain
 * getters and setters. The no-argument constructor leaves status false and messages null. The
 * other constructor sets both fields directly.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import tv.calsabex.ui.support.SupportMessage;

public class ObjectSupportMessages implements Serializable {

    /**
     * A fixed value, so the stream ID does not depend on one computed from the class.
     */
    private static final long serialVersionUID = 7492678664563556847L;

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("messages")
    @Expose
    private List<SupportMessage> messages = null;

    /**
     * No args constructor for use in serialization
     */
    public ObjectSupportMessages() {
    }

    public ObjectSupportMessages(boolean status, List<SupportMessage> messages) {
        super();
        this.status = status;
        // Stores the given list itself, not a copy.
        this.messages = messages;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<SupportMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<SupportMessage> messages) {
        this.messages = messages;
    }
}
