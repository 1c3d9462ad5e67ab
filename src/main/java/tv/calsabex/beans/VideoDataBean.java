/*
 * Serializable pair of a format string and a count; being Serializable lets VodItemBean carry a
 * list of these through Parcel.writeList.
 */
package tv.calsabex.beans;

import java.io.Serializable;

public class VideoDataBean implements Serializable {

    private String format;
    private int nums;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }
}
