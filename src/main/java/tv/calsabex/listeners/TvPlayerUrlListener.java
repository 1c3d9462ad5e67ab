/*
 * Link between a TV player and its URL source: channel URLs, network errors, parent-code requests,
 * current channel and info updates.
 */
package tv.calsabex.listeners;

import tv.calsabex.Item;

public interface TvPlayerUrlListener {

    void setTvUrl(Item channelItem);
    void setTvUrlNetworkError();
    void requestParentCode(Item item);
    Item getCurrentChannel();
    void updateTvInfo(Item channelItem);
}
