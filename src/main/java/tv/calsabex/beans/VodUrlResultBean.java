package tv.calsabex.beans;

/**
 * What the phone player reads of a vod_geturl reply; VodUrlResult carries it.
 */
public interface VodUrlResultBean {
    String getUrl();
}
