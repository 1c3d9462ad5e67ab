package tv.calsabex.ui.support;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One message of a support ticket as read by Gson; timestamp is in Unix seconds, sender 0 is the
 * client and 1 is support.
 */
public class SupportMessage implements Serializable {

    @SerializedName("message_id")
    @Expose
    private int messageId;
    @SerializedName("sender_id")
    @Expose
    private int senderId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    public int getMessageId() {
        return messageId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
