/*
 * Logs in with login, password and device on a four-thread pool, always requesting "all" settings,
 * and delivers a Result to the callback. Unlike the other repositories, it accepts HTTP 400 and
 * parses that response's error body into the same result type.
 */
package tv.calsabex.repositories;

import com.google.gson.Gson;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Response;

import tv.calsabex.api.results.LoginInfoResult;
import tv.calsabex.interfaces.RepositoryCallback;
import tv.calsabex.services.OnlineCalsaBexApiService;

public class LoginRepository {

    private static LoginRepository instance;
    private Executor executor;

    public LoginRepository(Executor executor) {
        this.executor = executor;
    }

    public static LoginRepository getInstance() {
        if (instance == null) {
            instance = new LoginRepository(Executors.newFixedThreadPool(4));
        }
        return instance;
    }

    /**
     * onComplete runs on a pool thread. Any exception, including a network failure, reaches it as
     * Result.Error.
     */
    public void login(final String login, final String pass, final String device, final RepositoryCallback<LoginInfoResult> callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Result<LoginInfoResult> result = makeSyncLoginResponse(login, pass, device);
                    callback.onComplete(result);
                } catch (Exception e) {

                    Result<LoginInfoResult> result = new Result.Error<>(e);
                    callback.onComplete(result);
                }
            }
        });
    }

    /**
     * Private, so it can only be reached through login and therefore always runs on the executor.
     */
    private Result<LoginInfoResult> makeSyncLoginResponse(String login, String pass, String device) throws Exception {

        Response<LoginInfoResult> response = OnlineCalsaBexApiService.getInstance()
                .getApi()
                .loginAllSettings(login, pass, device, "all")
                .execute();

        // A 400 response is also parsed as success, from its error body. Login failures come back
        // as a normal body, so callers must inspect the result itself for an error.
        if (response.code() == 200 || response.code() == 400) {

            // Retrofit fills body() only for 2xx responses, so a 400 has to be read from errorBody
            // with a separate Gson instance.
            LoginInfoResult result = response.code() == 200 ? response.body()
                    : new Gson().fromJson(response.errorBody().charStream(), LoginInfoResult.class);
            if (result != null) {
                return new Result.Success<>(result);
            }
        }

        // Any status other than 200 or 400, such as 401 or 500, ends here, as does a null result.
        throw new Exception();
    }
}
