/*
 * Receives VOD details, or notice of a network error or a login from another client.
 */
package tv.calsabex.interfaces;

import tv.calsabex.models.ObjectVodInfo;

public interface VodInfoListenerInterface {

    void setPhoneVodInfo(ObjectVodInfo object);
    void setPhoneVodInfoNetworkError();
    void setPhoneVodInfoLogInAnotherClient();
}
