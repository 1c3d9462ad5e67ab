/*
 * Holds one channel for display: ids, title, group, archive and protection flags, parent code, EPG
 * lists and a logo bitmap. setImage records the logo URL, then on a new background thread loads it
 * with Picasso, fits it with scaleDown to a size from dpToInt, and stores the result in the
 * volatile bitmap field for readers on other threads. The no-argument constructor leaves context
 * and epg null, so setContext and setEpg must come before dpToInt or addEpgArray are reached.
 */
package tv.calsabex.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import tv.calsabex.Item;

public class ChannelItem {

    private String id;
    private String title;
    private String groupName;
    private String groupId;
    private String image;
    private int Color;
    private Context context;
    private boolean isArch;
    private ArrayList<Item> epg;
    private volatile Bitmap bitmap;
    /**
     * EPG lists keyed by an int; getListEpgItem returns null for a key never stored, and storing a
     * key again replaces the earlier list.
     */
    private HashMap<Integer, ArrayList<Item>> listHashMap = new HashMap<>();
    private boolean protect=false;
    private String parentCode = "";

    public ChannelItem() {
    }

    public ChannelItem(Context context, String id, String title) {
        this.Color = Color;
        this.title = title;
        this.id = id;
        this.bitmap = bitmap;
        epg = new ArrayList<>();
        this.context = context;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void setIsProtected(boolean b) {
        protect = b;
    }

    /**
     * Only 1 counts as protected; 0, 2 or -1 all clear the flag.
     */
    public void setIsProtected(int i) {
        if( i ==1)
            protect = true;
        else
            protect = false;
    }

    /**
     * Only the exact string "1" sets the flag; a null string throws NullPointerException.
     */
    public void setIsProtected(String s) {
        if( s.equals("1") )
            protect = true;
        else
            protect = false;
    }

    public boolean isProtect(){
        return protect;
    }

    public String getParentCode(){
        return parentCode;
    }
    public void setParentCode(String s) { parentCode = s; }

    public ArrayList<Item> getListEpgItem(int i) {
        return listHashMap.get(i);
    }

    public void setListHashMap(int i, ArrayList<Item> listItems) {
        listHashMap.put(i, listItems);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isArch() {
        return isArch;
    }

    /**
     * Same rule as setIsProtected(String): "1" gives true, while "true" or "01" give false.
     */
    public void setArch(String s) {
        if (s.equals("1"))
            isArch = true;
        else
            isArch = false;
    }

    public void setArch(boolean b) {
        isArch = b;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Appends rather than replaces, so passing the same items twice stores them twice.
     */
    public void addEpgArray(ArrayList<Item> t_epg) {
        this.epg.addAll(t_epg);
    }

    public String getImage() {
        return image;
    }

    public void setImage(final String image) {
        this.image = image;
        // A new thread is started on every call; it quits once the download has run.
        final HandlerThread at = new HandlerThread("");
        at.start();
        Handler getIMG = new Handler(at.getLooper());
        getIMG.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download runs only while no bitmap is held, so a later call with a
                    // different URL keeps the first logo.
                    if (bitmap == null)
                        bitmap = scaleDown(Picasso.with(context).load(image).get(), dpToInt(70) - 20, true);
                    setBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
        at.quitSafely();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Item> getEpg() {
        return epg;
    }

    public void setEpg(ArrayList<Item> epg) {
        this.epg = epg;
    }

    /**
     * Scales both sides by one ratio so the longer side reaches maxImageSize: 200x100 with 120
     * gives ratio 0.6 and 120x60. Smaller images are enlarged, so 40x20 also becomes 120x60; a
     * null input returns null.
     */
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                            boolean filter) {
        if (realImage != null) {
            float ratio = Math.min(maxImageSize
                            / realImage.getWidth(),
                    maxImageSize / realImage.getHeight());
            int width = Math.round(ratio * realImage.getWidth());
            int height = Math.round(ratio * realImage.getHeight());

            Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                    height, filter);
            return newBitmap;
        } else return null;
    }

    /**
     * Converts dp to pixels with the display density, and the int cast drops any fraction, so 70
     * dp at 1.5 gives 105.
     */
    private int dpToInt(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
