/*
 * Holds the VOD screen's data: each load method asks the shared VodRepository for one result and
 * posts it to its own LiveData, which the UI reads through the matching getter. Only successful
 * results are posted; on failure nothing is posted, so observers keep the last value. postValue
 * lets the repository callbacks run on any thread. moreFilms is a plain holder that callers set
 * and read.
 */
package tv.calsabex.ui.vod;

import android.util.LruCache;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.api.results.VodGenresResult;
import tv.calsabex.api.results.VodListResult;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.models.VodGroup;
import tv.calsabex.repositories.Result;
import tv.calsabex.repositories.VodRepository;

public class VodViewModel extends ViewModel {
    private VodRepository vodRepository;
    private MutableLiveData<VodListResult> vodListResultBeanMutableLiveData;
    private MutableLiveData<VodListResult> vodFavoriteListResultBeanMutableLiveData;
    private MutableLiveData<VodGenresResult> vodGenresListResultBeanMutableLiveData;
    /**
     * LruCache's default sizeOf counts 1 per entry, so this limit of 10,485,760 is an entry count,
     * not bytes, unless sizeOf is overridden.
     */
    private int cacheSize = 10 * 1024 * 1024;
    private LruCache<String, ArrayList<VodGroup>> groupVodCache = new LruCache<>(cacheSize);
    private final String CACHED_VOD_GROUPS = "vod_groups";
    private List<VodItemBean> moreFilms;

    public VodViewModel() {
        this.vodRepository = VodRepository.getInstance();
        vodListResultBeanMutableLiveData = new MutableLiveData<>();
        vodFavoriteListResultBeanMutableLiveData = new MutableLiveData<>();
        vodGenresListResultBeanMutableLiveData = new MutableLiveData<>();
    }

    public void getVodMainList(String sid, String sortCol) {
        vodRepository.getVodMainList(sid, sortCol, (result) -> {
            if(result instanceof Result.Success) {
                // The cast assumes the repository delivers VodListResult data for this call; any
                // other type throws ClassCastException on the callback's thread.
                vodListResultBeanMutableLiveData.postValue((VodListResult) ((Result.Success) result).getData());
            }
        });
    }

    public void getVodFavoriteList(String sid) {
        vodRepository.getVodFavoriteList(sid, (result) -> {
            if(result instanceof Result.Success) {
                vodFavoriteListResultBeanMutableLiveData.postValue((VodListResult) ((Result.Success) result).getData());
            }
        });
    }

    public void getVodListMainAndFavorites() {

    }

    public void loadVodGenresAll(String sid) {
        vodRepository.getVodGenresAll(sid, (result) -> {
            if(result instanceof Result.Success) {
                vodGenresListResultBeanMutableLiveData.postValue((VodGenresResult) ((Result.Success) result).getData());
            }
        });
    }

    /**
     * Returns the mutable LiveData itself, so callers can also set values on it.
     */
    public MutableLiveData<VodListResult> getVodListResultBeanMutableLiveData() {
        return vodListResultBeanMutableLiveData;
    }

    public MutableLiveData<VodListResult> getVodFavoriteListResultBeanMutableLiveData() {
        return vodFavoriteListResultBeanMutableLiveData;
    }

    public MutableLiveData<VodGenresResult> getVodGenresListResultBeanMutableLiveData() {
        return vodGenresListResultBeanMutableLiveData;
    }

    public List<VodItemBean> getMoreFilms() {
        return moreFilms;
    }

    public void setMoreFilms(List<VodItemBean> moreFilms) {
        this.moreFilms = moreFilms;
    }
}
