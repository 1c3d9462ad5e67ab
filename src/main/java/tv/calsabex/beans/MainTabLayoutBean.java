/*
 * Describes one main tab by key, icon id and title, all set through the constructor.
 */
package tv.calsabex.beans;

import lombok.Data;

@Data
public class MainTabLayoutBean {

    private String Key;
    private Integer Icon;
    private String Title;

    public MainTabLayoutBean(String key, Integer icon, String title) {
        this.Key = key;
        this.Icon = icon;
        this.Title = title;
    }

}
