/*
 * Gson model of a filter response: a status flag and a nested Response with countries keyed by
 * string and a list of years. Only getters exist, so the values come from deserialization.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 Object Filter
 */
public class ObjectFilters implements Serializable {

    /**
     * A primitive, so a missing "status" reads as false.
     */
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("response")
    @Expose
    private Response response;

    public boolean getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response  {

        @SerializedName("countries")
        @Expose
        private Map<String, String> countries;

        /**
         * Stays null when the JSON has no "years" field.
         */
        @SerializedName("years")
        @Expose
        private List<Integer> years = null;

        public Map<String, String> getCountries() {
            return countries;
        }

        public List<Integer> getYears() {
            return years;
        }

    }
}
