/*
 * Receives a resolved VOD URL object, or notice of a network error.
 */
package tv.calsabex.listeners;

import tv.calsabex.models.ObjectVodUrl;

public interface VodPlayerUrlListener {

    void setVodUrl(ObjectVodUrl url);
    void setVodUrlNetworkError();
}
