/*
 * Gson-filled error model with a numeric code and a message; Lombok @Data generates its accessors.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Object Error
 */
@Data
public class ObjectError {

    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("message")
    @Expose
    private String message;

}
