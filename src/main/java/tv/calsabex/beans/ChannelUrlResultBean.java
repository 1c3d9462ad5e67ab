package tv.calsabex.beans;

/**
 * What the phone player reads of a get_url reply; ChannelUrlResult carries it.
 */
public interface ChannelUrlResultBean {
    String getUrl();
}
