package tv.calsabex.models;

/**
 * Plain holder of one programme's channel id, title, start and end values.
 */
public class EpgChannelObject {
    String cid;
    String progname;
    int utStart;
    int utEnd;

}
