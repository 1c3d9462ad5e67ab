/*
 * Fetches playable URLs for films and channels through the repository singletons and publishes
 * successful results on two MutableLiveData fields that the activity observes. Callers start a
 * request with getVodUrl or getChannelUrl and then observe the matching getter. Failed results
 * post nothing, so observers stay silent.
 */
package tv.calsabex.ui.phoneActivityPlayer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import tv.calsabex.Item;
import tv.calsabex.api.results.ChannelUrlResult;
import tv.calsabex.api.results.VodUrlResult;
import tv.calsabex.beans.ChannelUrlResultBean;
import tv.calsabex.beans.VodUrlResultBean;
import tv.calsabex.repositories.ChannelRepository;
import tv.calsabex.repositories.Result;
import tv.calsabex.repositories.VodRepository;

public class PhonePlayerViewModel extends ViewModel {

    private VodRepository vodRepository;
    private ChannelRepository channelRepository;

    private MutableLiveData<VodUrlResultBean> vodUrlResultBeanMutableLiveData;
    private MutableLiveData<ChannelUrlResultBean> channelUrlResultBeanMutableLiveData;


    public PhonePlayerViewModel() {
        vodRepository = VodRepository.getInstance();
        channelRepository = ChannelRepository.getInstance();
        vodUrlResultBeanMutableLiveData = new MutableLiveData<>();
        channelUrlResultBeanMutableLiveData = new MutableLiveData<>();
    }

    public void getVodUrl(String sid, String fid) {
        vodRepository.getVodUrlId(sid, fid, (result) -> {
            // Anything other than Result.Success is dropped, so a failure never reaches the
            // observer.
            if (result instanceof Result.Success) {
                VodUrlResultBean resultBean = ((Result.Success<VodUrlResult>) result).getData();
                // postValue may be called from any thread; LiveData delivers the value on the main
                // thread.
                vodUrlResultBeanMutableLiveData.postValue(resultBean);
            }
        });
    }

    /**
     * Builds the channel request from the item: startL is sent only for archive playback and is
     * null otherwise. parentCode is whatever the activity set, and it is null when no code was
     * given.
     */
    public void getChannelUrl(String sid, Item item) {
        String cid = item.getCid();
        String startL = null;

        if (item.isFromArc()) {
            startL = item.getStart();
        }
        String parentCode = item.getParentCode();
        channelRepository.getChannelUrlId(sid, cid, startL, parentCode, (result) -> {
            if (result instanceof Result.Success) {
                ChannelUrlResultBean resultBean = ((Result.Success<ChannelUrlResult>) result).getData();
                channelUrlResultBeanMutableLiveData.postValue(resultBean);
            }
        });
    }

    public MutableLiveData<VodUrlResultBean> getVodUrlResultBeanMutableLiveData() {
        return vodUrlResultBeanMutableLiveData;
    }

    public MutableLiveData<ChannelUrlResultBean> getChannelUrlResultBeanMutableLiveData() {
        return channelUrlResultBeanMutableLiveData;
    }

}
