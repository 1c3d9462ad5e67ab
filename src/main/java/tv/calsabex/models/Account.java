/*
 * Holds one account record read by Gson. Each field is filled from the JSON key named in its
 * SerializedName annotation, so packet_expire lands in packetExpire. The getters and setters only
 * read and write those fields. Being package-private, the class is reachable only from the models
 * package.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Account {

    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("packet_name")
    @Expose
    private String packetName;
    @SerializedName("packet_id")
    @Expose
    private String packetId;
    /**
     * Boxed Long, so it stays null when the key is absent instead of defaulting to zero.
     */
    @SerializedName("packet_expire")
    @Expose
    private Long packetExpire;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPacketName() {
        return packetName;
    }

    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public Long getPacketExpire() {
        return packetExpire;
    }

    public void setPacketExpire(Long packetExpire) {
        this.packetExpire = packetExpire;
    }

}
