/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these response fields.
 */
package tv.calsabex.repositories;

import lombok.Data;

import tv.calsabex.models.ObjectError;

@Data
public class BaseServerResponse {
    private boolean success;
    private ObjectError error;
    private int messages;
    private int servertime;
}
