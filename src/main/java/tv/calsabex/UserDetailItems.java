/*
 * Plain holder for account details: a session id, a package name and a package expiry string, each
 * set and read through its own setter and getter with no validation or conversion.
 */
package tv.calsabex;

public class UserDetailItems {

    private String sid;
    private String packet_name;
    private String packet_expire;
    private int archive;
    private int vod;

    public UserDetailItems() {
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPacket_name(String packet_name) {
        this.packet_name = packet_name;
    }

    public void setPacket_expire(String packet_expire) {
        this.packet_expire = packet_expire;
    }

    public String getSid() {
        return sid;
    }

    public String getPacket_name() {
        return packet_name;
    }

    public String getPacket_expire() {
        return packet_expire;
    }
}
