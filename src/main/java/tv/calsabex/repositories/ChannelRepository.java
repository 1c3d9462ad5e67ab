/*
 * Requests a channel URL from the API on a four-thread pool and hands a Result to the caller's
 * callback. The async method wraps the blocking one, and any exception becomes Result.Error, so
 * the callback is always told the outcome. getInstance lazily creates one shared instance.
 */
package tv.calsabex.repositories;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Response;

import tv.calsabex.api.results.ChannelUrlResult;
import tv.calsabex.interfaces.RepositoryCallback;
import tv.calsabex.services.OnlineCalsaBexApiService;

public class ChannelRepository {

    private static ChannelRepository instance;
    private Executor executor;

    public ChannelRepository(Executor executor) {
        this.executor = executor;
    }

    public static ChannelRepository getInstance() {
        if (instance == null) {
            instance = new ChannelRepository(Executors.newFixedThreadPool(4));
        }
        return instance;
    }

    public void getChannelUrlId(final String token, final String channelId, final String gmt, final String protectCode, final RepositoryCallback<ChannelUrlResult> callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Result<ChannelUrlResult> result = makeSyncGetChannelUrl(token, channelId, gmt, protectCode);
                    // onComplete runs on a pool thread, so a callback that updates views must post
                    // the work to the main thread.
                    callback.onComplete(result);
                } catch (Exception e) {

                    Result<ChannelUrlResult> result = new Result.Error<>(e);
                    callback.onComplete(result);
                }
            }
        });
    }

    /**
     * Blocks until the HTTP call finishes. Android throws NetworkOnMainThreadException if this is
     * called on the main thread.
     */
    public  Result<ChannelUrlResult> makeSyncGetChannelUrl(String token, String channelId, String gmt, String protectCode) throws Exception {

        Response<ChannelUrlResult> response = OnlineCalsaBexApiService.getInstance()
                .getApi()
                .getChannelUrl(token, channelId, gmt, protectCode)
                .execute();

        // Success needs status 200 and a non-null body. Any other status, a null body, or an
        // IOException from execute ends in an exception, which the async wrapper turns into
        // Result.Error.
        if (response.code() == 200) {

            ChannelUrlResult result = response.body();
            if (result != null) {
                return new Result.Success<>(result);
            }
        }

        // Carries no message, so the resulting Result.Error does not say which check failed.
        throw new Exception();
    }
}
