/*
 * Loads movie lists through the VodRepository singleton and publishes each result on one
 * MutableLiveData that VodCategoryActivity observes. All three load methods share that LiveData,
 * so whichever callback finishes last sets what is shown. Only Result.Success is acted on; any
 * other result leaves the current value unchanged. With append true, the new rows are added to the
 * list already held and that same list is posted again; with append false, the new rows replace
 * it.
 */
package tv.calsabex.ui.vodCategory;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import tv.calsabex.api.results.VodListResult;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.repositories.Result;
import tv.calsabex.repositories.VodRepository;

public class VodCategoryViewModel extends ViewModel {

    private VodRepository vodRepository;

    /**
     * Starts with no value, so getValue returns null until the first post.
     */
    private MutableLiveData<List<VodItemBean>> vodListByIdResultBeanMutableLiveData;

    public VodCategoryViewModel() {
        this.vodRepository = VodRepository.getInstance();
        this.vodListByIdResultBeanMutableLiveData = new MutableLiveData<>();
    }

    public void loadVodListById(String sid, String gid, int page, int perPage, String type, boolean append) {
        // postValue may be called from any thread and delivers the value to observers on the main
        // thread.
        vodRepository.getVodListById(sid, gid, page, perPage, type, vodListResultResult -> {
            if (vodListResultResult instanceof Result.Success) {
                VodListResult vodListResult = (VodListResult) ((Result.Success) vodListResultResult).getData();
                List<VodItemBean> vodItemBeanList = vodListResult.getRows();
                List<VodItemBean> vodList = vodListByIdResultBeanMutableLiveData.getValue();
                // The append path changes the current list in place, so a first load must already
                // have posted a list. Example: a 20-row page 1 plus a 20-row page 2 gives one
                // 40-row list.
                if (append) {
                    vodList.addAll(vodItemBeanList);
                    vodListByIdResultBeanMutableLiveData.postValue(vodList);
                } else {
                    vodListByIdResultBeanMutableLiveData.postValue(vodItemBeanList);
                }
            }

        });
    }

    public void loadVodListAll(String sid, int page, int perPage, String type, boolean append) {
        vodRepository.getVodListAll(sid, page, perPage, type, vodListResultResult -> {
            if (vodListResultResult instanceof Result.Success) {
                VodListResult vodListResult = (VodListResult) ((Result.Success) vodListResultResult).getData();
                List<VodItemBean> vodItemBeanList = vodListResult.getRows();
                List<VodItemBean> vodList = vodListByIdResultBeanMutableLiveData.getValue();
                if (append) {
                    vodList.addAll(vodItemBeanList);
                    vodListByIdResultBeanMutableLiveData.postValue(vodList);
                } else {
                    vodListByIdResultBeanMutableLiveData.postValue(vodItemBeanList);
                }
            }

        });
    }

    /**
     * Favorites come as one unpaged list and always replace the current value.
     */
    public void loadVodFavoriteList(String sid) {
        vodRepository.getVodFavoriteList(sid, vodListResultResult -> {
            if (vodListResultResult instanceof Result.Success) {
                VodListResult vodListResult = (VodListResult) ((Result.Success) vodListResultResult).getData();
                List<VodItemBean> vodItemBeanList = vodListResult.getRows();
                vodListByIdResultBeanMutableLiveData.postValue(vodItemBeanList);
            }
        });
    }

    /**
     * Returns the mutable LiveData itself, which the activity observes.
     */
    public MutableLiveData<List<VodItemBean>> getVodListByIdResultBeanMutableLiveData() {
        return vodListByIdResultBeanMutableLiveData;
    }
}
