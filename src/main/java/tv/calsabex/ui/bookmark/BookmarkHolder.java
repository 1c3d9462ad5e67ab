/*
 * Plain mutable pair of a bookmark name and its type string, with no logic.
 */
package tv.calsabex.ui.bookmark;

public class BookmarkHolder {
    public String name;
    public String type;

    public BookmarkHolder(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
