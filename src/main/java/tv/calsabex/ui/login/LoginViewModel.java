/*
 * Runs a sign-in through the LoginRepository singleton and publishes every outcome as a
 * LoginInfoResult in one LiveData that the login screen observes.
 */
package tv.calsabex.ui.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import tv.calsabex.api.results.LoginInfoResult;
import tv.calsabex.models.ObjectError;
import tv.calsabex.repositories.LoginRepository;
import tv.calsabex.repositories.Result;

public class LoginViewModel extends ViewModel {

    private LoginRepository loginRepository;
    private MutableLiveData<LoginInfoResult> loginInfoResultMutableLiveData;

    public LoginViewModel() {
        loginRepository = LoginRepository.getInstance();
        loginInfoResultMutableLiveData = new MutableLiveData<>();

    }

    public MutableLiveData<LoginInfoResult> getLoginInfoResultMutableLiveData() {
        return loginInfoResultMutableLiveData;
    }

    /**
     * A Success passes the server result on as is. Any other result becomes an empty
     * LoginInfoResult with error code 101, so the observer handles it through its usual error
     * path. postValue lets the callback come from any thread, and values posted before the main
     * thread runs collapse to the last one.
     */
    public void login(String log, String pass, String device) {
        loginRepository.login(log, pass, device, result -> {
            if (result instanceof Result.Success) {
                loginInfoResultMutableLiveData.postValue((LoginInfoResult) ((Result.Success) result).getData());
            } else {
                LoginInfoResult loginInfoResult = new LoginInfoResult();
                ObjectError objectError = new ObjectError();
                objectError.setCode(101);
                loginInfoResult.setError(objectError);
                loginInfoResultMutableLiveData.postValue(loginInfoResult);
            }
        });
    }
}
