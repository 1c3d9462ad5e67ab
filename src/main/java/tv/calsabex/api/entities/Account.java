/*
 * Gson maps the login, packet_name, packet_id and packet_expire JSON keys onto these fields, and
 * Lombok's Data generates the accessors, equals and hashCode.
 */
package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Entity which contains info about account user
 */
@Data
public class Account implements Serializable {
    @SerializedName("login")
    private String login;
    @SerializedName("packet_name")
    private String packetName;
    @SerializedName("packet_id")
    private String packetId;
    /**
     * A primitive long, so an absent packet_expire key leaves 0 rather than null.
     */
    @SerializedName("packet_expire")
    private long packetExpire;
}
