package tv.calsabex.beans;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import tv.calsabex.models.VodItem;

/**
 * One row of the VOD main screen: a genre id, its header text and the items of that genre.
 */
@Getter
@Setter
public class VodMainBean {
    private String id;
    private String headerText;
    private ArrayList<VodItem> vodMainList;
}
