/*
 * Loads an EPG list for a channel id and date on a four-thread pool and passes a Result to the
 * callback. It follows the same async and sync pattern as ChannelRepository. It also treats an
 * error object inside a successful body as a failure.
 */
package tv.calsabex.repositories;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Response;

import tv.calsabex.api.results.EpgListResult;
import tv.calsabex.interfaces.RepositoryCallback;
import tv.calsabex.services.OnlineCalsaBexApiService;

public class EpgRepository {

    private static EpgRepository instance;
    private Executor executor;

    public EpgRepository(Executor executor) {
        this.executor = executor;
    }

    public static EpgRepository getInstance() {
        if (instance == null) {
            instance = new EpgRepository(Executors.newFixedThreadPool(4));
        }
        return instance;
    }

    public void getEpgList(final String token, final String cid, final String date, final RepositoryCallback<EpgListResult> callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Result<EpgListResult> result = makeSyncGetEpgList(token, cid, date);
                    // onComplete runs on a pool thread, not the main thread.
                    callback.onComplete(result);
                } catch (Exception e) {

                    Result<EpgListResult> result = new Result.Error<>(e);
                    callback.onComplete(result);
                }
            }
        });
    }

    /**
     * Blocking call. Keep it off the main thread.
     */
    public  Result<EpgListResult> makeSyncGetEpgList(String token, String cid, String date) throws Exception {

        Response<EpgListResult> response = OnlineCalsaBexApiService.getInstance()
                .getApi()
                .getEpgList(token, cid, date)
                .execute();

        if (response.code() == 200) {

            EpgListResult result = response.body();
            if (result != null) {
                // The server can answer 200 and still report an error in the body. Raising that
                // message makes Result.Error carry the server's text instead of an empty
                // exception.
                if(result.getError()!= null) throw new Exception(result.getError().getMessage());
                return new Result.Success<>(result);
            }
        }

        // Reached on any non-200 status or a null body.
        throw new Exception();
    }
}
