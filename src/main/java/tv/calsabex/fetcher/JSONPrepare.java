/*
 * Its single method ignores both arguments and always returns zero.
 */
package tv.calsabex.fetcher;

import org.json.JSONObject;

public class JSONPrepare {

    public long getNextProgramm(long time, JSONObject object){

        return 0;
    }
}
