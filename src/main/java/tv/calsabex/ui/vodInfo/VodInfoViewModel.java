/*
 * Runs favorite add and remove requests for VodInfoActivity. Each call goes to the shared
 * VodRepository with a callback. The result is posted as true on Result.Success and false
 * otherwise, to a separate LiveData per action, which the activity observes.
 */
package tv.calsabex.ui.vodInfo;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import tv.calsabex.repositories.Result;
import tv.calsabex.repositories.VodRepository;

public class VodInfoViewModel extends ViewModel {

    private VodRepository vodRepository;
    private MutableLiveData<Boolean> favoriteAddMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> favoriteRemoveMutableLiveData = new MutableLiveData<>();

    public VodInfoViewModel() {
        // Uses the repository's single shared instance rather than creating one.
        this.vodRepository = VodRepository.getInstance();
    }

    public MutableLiveData<Boolean> getFavoriteAddMutableLiveData() {
        return favoriteAddMutableLiveData;
    }

    public MutableLiveData<Boolean> getFavoriteRemoveMutableLiveData() {
        return favoriteRemoveMutableLiveData;
    }

    public void vodFavoriteAdd(String sid, String mid){
        vodRepository.vodAddFavorite(sid, mid, result -> {
            if(result instanceof Result.Success){
                // postValue may be called from any thread and delivers to observers on the main
                // thread, so the callback's thread does not matter.
                favoriteAddMutableLiveData.postValue(true);
            } else {
                favoriteAddMutableLiveData.postValue(false);
            }
        });
    }

    public void vodFavoriteRemove(String sid, String mid){
        vodRepository.vodRemoveFavorite(sid, mid, result-> {
            if(result instanceof Result.Success){
                favoriteRemoveMutableLiveData.postValue(true);
            } else {
                favoriteRemoveMutableLiveData.postValue(false);
            }
        });
    }
}
