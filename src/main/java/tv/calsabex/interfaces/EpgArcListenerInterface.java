/*
 * Callback that hands its implementer a list of Item entries through setEpgArcData.
 */
package tv.calsabex.interfaces;

import java.util.ArrayList;

import tv.calsabex.Item;

public interface EpgArcListenerInterface {

    void setEpgArcData(ArrayList<Item> items);
}
