/*
 * Models the login reply: Gson fills the session id and name, account, services, settings, geo
 * data and a data URL from the matching JSON keys. Equality also compares the inherited base
 * fields. It implements Serializable because LoginSuccessBean holds it in a serializable field.
 */
package tv.calsabex.api.results;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tv.calsabex.api.entities.Account;
import tv.calsabex.api.entities.Geo;
import tv.calsabex.api.entities.Service;
import tv.calsabex.api.entities.Settings;
import tv.calsabex.repositories.BaseServerResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class LoginInfoResult extends BaseServerResponse implements Serializable {

    @SerializedName("sid")
    private String sid;

    @SerializedName("sid_name")
    private String sidName;

    @SerializedName("account")
    private Account account;

    /**
     * The "services" key maps to one Service object, not a list.
     */
    @SerializedName("services")
    private Service services;

    @SerializedName("ktv_dune_data_url")
    private String ktvDuneDataUrl;

    @SerializedName("settings")
    private Settings settings;

    @SerializedName("geo")
    private Geo geo;

}
