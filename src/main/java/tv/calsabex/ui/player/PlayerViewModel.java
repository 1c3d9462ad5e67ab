/*
 * Resolves stream URLs for VOD items and for TV or radio channels through the repositories, and
 * publishes the updated PlayerDataBean and EPG lists through LiveData. It also stores bookmarks in
 * SQLite and walks cached channel and program lists for navigation. URL and EPG requests are
 * asynchronous: the callback changes the bean's Item and posts the same bean. Only successful
 * results are posted, so a failed request leaves observers without an update. Channel switching
 * and program advance work in place on the bean passed in.
 */
package tv.calsabex.ui.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.api.results.ChannelUrlResult;
import tv.calsabex.api.results.EpgListResult;
import tv.calsabex.api.results.VodUrlResult;
import tv.calsabex.beans.EpgBean;
import tv.calsabex.beans.PlayerDataBean;
import tv.calsabex.database.DatabaseHelper;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.repositories.ChannelRepository;
import tv.calsabex.repositories.EpgRepository;
import tv.calsabex.repositories.Result;
import tv.calsabex.repositories.VodRepository;

public class PlayerViewModel extends ViewModel {

    private MutableLiveData<PlayerDataBean> playerDataBeanMutableLiveData;
    private MutableLiveData<EpgListResult> epgListResultBeanMutableLiveData;

    private VodRepository vodRepository;
    private ChannelRepository channelRepository;
    private EpgRepository epgRepository;

    public PlayerViewModel() {
        this.vodRepository = VodRepository.getInstance();
        this.channelRepository = ChannelRepository.getInstance();
        this.epgRepository = EpgRepository.getInstance();
        this.playerDataBeanMutableLiveData = new MutableLiveData<>();
        this.epgListResultBeanMutableLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<EpgListResult> getEpgListResultBeanMutableLiveData() {
        return epgListResultBeanMutableLiveData;
    }

    public MutableLiveData<PlayerDataBean> getPlayerDataBeanMutableLiveData() {
        return playerDataBeanMutableLiveData;
    }

    /**
     * VOD uses the film-id request, TV and RADIO share the channel request, and any other type
     * does nothing.
     */
    public void fillItemUrl(PlayerDataBean playerDataBean, String sid) {
        switch (playerDataBean.getPlayerDataType()) {
            case VOD:
                getVodUrl(sid, playerDataBean);
                break;
            case TV:
            case RADIO:
                getChannelUrl(sid, playerDataBean);
                break;
        }
    }

    /**
     * Always takes the channel path whatever the type, so the item must carry a channel id.
     */
    public void fillItemUrlByGmt(PlayerDataBean playerDataBean, String sid) {
        getChannelUrl(sid, playerDataBean);
    }

    public void getVodUrl(String sid, PlayerDataBean playerDataBean) {

        Item item = playerDataBean.getItem();

        vodRepository.getVodUrlId(sid, item.getFilmId(), result -> {

            if (result instanceof Result.Success) {
                VodUrlResult urlResult = ((Result.Success<VodUrlResult>) result).getData();
                playerDataBean.setError(urlResult.getError());
                // Both the URL and the error field come from the response, so an observer must
                // check the error as well as the URL.
                item.setUrl(urlResult.getUrl());
                playerDataBean.setItem(item);
                playerDataBeanMutableLiveData.postValue(playerDataBean);
            }
        });
    }

    public void getChannelUrl(String sid, PlayerDataBean playerDataBean) {
        Item item = playerDataBean.getItem();
        String channelId = item.getCid();
        // timeStart stays null for live playback. For an archive item it is getNewStart() when
        // newStartL is nonzero; when newStartL is 0 it is getStart().
        String timeStart = null;

        if (item.isFromArc()) {
            timeStart = item.getNewStartL() == 0
                    ? item.getStart()
                    : item.getNewStart();
        }

        String parental = item.getParentCode();

        channelRepository.getChannelUrlId(sid, channelId, timeStart, parental, result -> {

            if (result instanceof Result.Success) {
                ChannelUrlResult urlResult = ((Result.Success<ChannelUrlResult>) result).getData();
                item.setUrl(urlResult.getUrl());
                playerDataBean.setError(urlResult.getError());
                playerDataBean.setItem(item);
                // postValue lets the callback run off the main thread, and observers receive the
                // value on the main thread. If several posts arrive quickly, only the latest may
                // be delivered.
                playerDataBeanMutableLiveData.postValue(playerDataBean);
            }
        });
    }

    /**
     * Returns the row id from the bookmarks insert. For types other than VOD and TV, such as
     * RADIO, it returns -1 without touching the database.
     */
    public long saveVodOrTVBookmark(PlayerDataBean data, String ownerId, Context context, long timeMarkMs, long durationTimeMs) {
        ContentValues cv = new ContentValues();
        Item item = data.getItem();
        switch (data.getPlayerDataType()) {
            case VOD:
                cv.put("inside_id", item.getFilmId()); //1) id фильма/канала
                cv.put("name", item.getName()); //2) название фильма/канала
                cv.put("title", item.getTitle()); //3) длинное название
                cv.put("type", "vod"); //4) тип vod или radio или channel
                // Whole seconds counted from the item's start. For example, startL 1000 and
                // timeMarkMs 65500 give 1000 + 65 = 1065, with the 500 ms dropped by integer
                // division.
                cv.put("time_mark", item.getStartL() + timeMarkMs / 1000); //5) время закладки, в секундах
                cv.put("dt_create", System.currentTimeMillis() / 1000);
                // For VOD the end column holds the duration in seconds, while the TV branch stores
                // the program's end timestamp.
                cv.put("dt_end", durationTimeMs / 1000);
                cv.put("owner_id", ownerId); //8) id пользователя, под которым делается закладка
                cv.put("protected", item.isProtect()); //9) 1 или 0, true или false в зависимости был фильм с паролем или без
                return saveBookmark(cv, context);

            case TV:
                cv.put("inside_id", item.getCid()); //1) id фильма/канала
                cv.put("name", item.getShortDesc()); //2) название фильма/канала
                cv.put("channel_name", item.getName());
                cv.put("type", "channel"); //4) тип vod или radio или channel
                cv.put("time_mark", item.getStartL() + timeMarkMs / 1000); //5) время закладки, в секундах
                cv.put("dt_create", System.currentTimeMillis() / 1000);
                cv.put("dt_start", item.getStartL());
                cv.put("dt_end", item.getEndL());
                cv.put("owner_id", ownerId); //8) id пользователя, под которым делается закладка
                cv.put("protected", item.isProtect()); //9) 1 или 0, true или false в зависимости был фильм с паролем или без
                return saveBookmark(cv, context);
        }
        return -1;
    }

    private long saveBookmark(ContentValues cv, Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure rather than throwing.
        long result = sqLiteDatabase.insert("bookmarks", null, cv);
        sqLiteDatabase.close();
        return result;
    }

    public void loadEpgListByChannelId(String sid, String channelId, String time) {
        epgRepository.getEpgList(sid, channelId, time, result -> {

            if (result instanceof Result.Success) {
                EpgListResult epgListResult = ((Result.Success<EpgListResult>) result).getData();
                epgListResultBeanMutableLiveData.postValue(epgListResult);
            }
        });
    }

    public List<Item> getChannelListOfCache(Presenter presenter, GroupsItem clickedGroupItem) {

        ArrayList<Item> channelList = new ArrayList<>();
        ArrayList<GroupsItem> list = presenter.getCachedGroups();

        if (list != null) {
            for (GroupsItem groupItem : list) {
                // Objects.equals keeps a null group id from throwing. The matching group's own
                // list object is returned, so changes to it affect the cache.
                if (Objects.equals(groupItem.getId(), clickedGroupItem.getId())) {
                    return groupItem.getChannelList();
                }
            }
        }
        return channelList;
    }

    /**
     * Finds the current channel by cid and returns its neighbour. For example, in [A, B, C] with B
     * current, next gives C and previous gives A. When next is asked at the last position, previous
     * at the first, or the cid is not found, null is returned.
     */
    public Item getNextOrPrevChannel(PlayerDataBean data, boolean isNext) {

        List<Item> channelList = data.getChannelList();

        int i = 0;
        boolean found = false;

        for (Item channel : channelList) {

            if (channel.getCid().equals(data.getItem().getCid())) {
                found = true;
            }

            if (found) {
                if (isNext) {
                    if (i < channelList.size() - 1) {
                        return channelList.get(i + 1);
                    }

                } else {
                    if (i > 0) {
                        return channelList.get(i - 1);
                    }
                }
                return null;
            }
            i++;
        }
        return null;
    }

    public PlayerDataBean switchProgramNameNextEpg(PlayerDataBean data) {
        int i = 0;
        boolean found = false;
        for (EpgBean epgBean : data.getEpgBeanList()) {
            // i is incremented before the check, so inside the body it equals the current index
            // plus one, and get(i) is the entry after the current one.
            i++;
            if (epgBean.getTimestampStart() == data.getItem().getStartL()) {
                found = true;
                continue;
            }

            // Example: with starts [100, 200, 300] and startL 100, the 100 entry sets found, the
            // 200 entry becomes the new program, and end becomes "300". If the new program is the
            // last entry its end stays unchanged, and with no match the data comes back untouched.
            if (found) {
                data.getItem().setDesc(epgBean.getProgramName());
                data.getItem().setStartL(epgBean.getTimestampStart());
                if (i < data.getEpgBeanList().size()) {
                    EpgBean nextEpg = data.getEpgBeanList().get(i); // следующей программы
                    data.getItem().setEnd(String.valueOf(nextEpg.getTimestampStart()));
                }
                break;
            }
        }
        return data;
    }

    public ArrayList<Item> getChannelsOfCache(Presenter presenter) {

        ArrayList<Item> itemsList = new ArrayList<>();
        // getGroupList must not return null here, because its size is read without a check. The
        // result lists every group's channels in group order.
        final ArrayList<GroupsItem> list = presenter.getGroupList();

        for (int i = 0; i < list.size(); i++) {
            itemsList.addAll(list.get(i).getChannelList());
        }
        return itemsList;
    }
}
