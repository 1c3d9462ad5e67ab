/*
 * Pairs a login reply with a flag that tells whether it follows a fresh login; both serialize
 * together.
 */
package tv.calsabex.beans;

import java.io.Serializable;

import lombok.Data;
import tv.calsabex.api.results.LoginInfoResult;

@Data
public class LoginSuccessBean implements Serializable {
    private LoginInfoResult loginInfoResult;
    private boolean afterLogin;
}
