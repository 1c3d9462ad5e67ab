/*
 * Gson fills the session id and three nested sections of the login reply. getSid is public, but
 * the account, services and settings getters are package-private, so only classes in
 * tv.calsabex.models reach those sections.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login reply, read through ObjectLoginInfo.
 */
public class Login {

    @SerializedName("sid")
    @Expose
    private String sid;
    @SerializedName("account")
    @Expose
    private Account account;
    @SerializedName("services")
    @Expose
    private Services services;
    @SerializedName("settings")
    @Expose
    private Settings settings;

    public String getSid() {
        return sid;
    }

    Account getAccount() {
        return account;
    }

    Services getServices() {
        return services;
    }

    Settings getSettings() {
        return settings;
    }
}
