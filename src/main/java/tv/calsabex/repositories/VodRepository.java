/*
 * Runs video-on-demand requests through the shared API service on a background executor and
 * reports each outcome to a RepositoryCallback. Each operation comes as a pair: an async method
 * that queues a task, and a makeSync method that blocks on the Retrofit call and turns it into a
 * Result. The makeSync half returns Result.Success only for HTTP 200 with a non-null body, and
 * throws otherwise. The async half catches any exception and passes it on as Result.Error, so
 * callbacks run on an executor thread, not on the caller's thread.
 */
package tv.calsabex.repositories;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

import tv.calsabex.api.results.VodGenresResult;
import tv.calsabex.api.results.VodListResult;
import tv.calsabex.api.results.VodUrlResult;
import tv.calsabex.interfaces.RepositoryCallback;
import tv.calsabex.services.OnlineCalsaBexApiService;

public class VodRepository {
    /**
     * Runs every queued request, and its threads are the ones that invoke the callbacks.
     */
    private Executor executor;

    /**
     * The shared instance that getInstance hands out; the public constructor can still build
     * separate instances with any executor.
     */
    private static VodRepository instance;
    public VodRepository(Executor executor){
        this.executor = executor;
    }

    /**
     * Creates the shared instance on the first call with four worker threads, so at most four of
     * its requests run at once and later ones wait in the pool's queue.
     */
    public static VodRepository getInstance() {
        if(instance == null){
            instance = new VodRepository(Executors.newFixedThreadPool(4));
        }
        return instance;
    }

    /**
     * Returns at once; the page after the marker last, or any failure, arrives later through the
     * callback.
     */
    public void getVodMainList(String token, String last, final RepositoryCallback<VodListResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cast holds because makeSync returns only Success; a non-200 code, an
                    // empty body or a network error throws into the catch below instead.
                    Result.Success<VodListResult> result = (Result.Success<VodListResult>) makeSyncGetVodMainList(token, last);
                    callback.onComplete(result);
                } catch (Exception e) {
                    // Wrapping the exception means the callback sees every failure as a Result and
                    // never as a thrown error.
                    Result.Error<VodListResult> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    /**
     * Blocks the calling thread on call.execute, so it must not run on the Android main thread;
     * the page size is fixed at 20 items, and network failures surface as the IOException from
     * execute.
     */
    public Result<VodListResult> makeSyncGetVodMainList(String token, String last) throws Exception {
        Call<VodListResult> call = OnlineCalsaBexApiService.getInstance().getApi().getMainVodList(token, last, 20);
        Response<VodListResult> responseVodList = call.execute();
        int responceCode = responseVodList.code();
        // Any other status, such as 401 or 500, falls through to the bare exception below, which
        // carries no message.
        if (responceCode == 200) {
            VodListResult results = responseVodList.body();
            if (results != null) {
                return new Result.Success<>(results);
            }
        }
        throw new Exception();
    }

    public void getVodFavoriteList(String token, final RepositoryCallback<VodListResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result.Success<VodListResult> result = (Result.Success<VodListResult>) makeSyncGetVodFavoriteList(token);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<VodListResult> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    /**
     * Requests favourites with the count fixed at 20 and no page or marker argument.
     */
    public Result<VodListResult> makeSyncGetVodFavoriteList(String token) throws Exception {
        Call<VodListResult> call = OnlineCalsaBexApiService.getInstance().getApi().getFavoriteList(token, 20);
        final Response<VodListResult> responseVodList = call.execute();
        final int responceCode = responseVodList.code();
        if (responceCode == 200) {
            final VodListResult results = responseVodList.body();
            if (results != null) {

                return new Result.Success<>(results);
            }
        }
        throw new Exception();
    }

    /**
     * Passes genre, paging and ordering straight to the API; page, perPage and stringOrder are not
     * checked here.
     */
    public void getVodListById(String token, String genreId, int page, int perPage, String stringOrder, final RepositoryCallback<VodListResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result.Success<VodListResult> result = (Result.Success<VodListResult>) makeSyncGetVodListById(token, genreId, page, perPage, stringOrder);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<VodListResult> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    /**
     * Follows the same success rule as the other list loaders: only HTTP 200 with a body counts,
     * and everything else throws.
     */
    public Result<VodListResult> makeSyncGetVodListById(String token, String genreId, int page, int perPage, String stringOrder) throws Exception {
        Call<VodListResult> call = OnlineCalsaBexApiService.getInstance().getApi().getVodListById(token, genreId, page, perPage, stringOrder);
        final Response<VodListResult> responseVodList = call.execute();
        final int responceCode = responseVodList.code();
        if (responceCode == 200) {
            final VodListResult results = responseVodList.body();
            if (results != null) {

                return new Result.Success<>(results);
            }
        }
        throw new Exception();
    }

    /**
     * Works like getVodListById but sends no genre filter.
     */
    public void getVodListAll(String token, int page, int perPage, String stringOrder, final RepositoryCallback<VodListResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result.Success<VodListResult> result = (Result.Success<VodListResult>) makeSyncGetVodListAll(token, page, perPage, stringOrder);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<VodListResult> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    public Result<VodListResult> makeSyncGetVodListAll(String token, int page, int perPage, String stringOrder) throws Exception {
        Call<VodListResult> call = OnlineCalsaBexApiService.getInstance().getApi().getVodListAll(token, page, perPage, stringOrder);
        final Response<VodListResult> responseVodList = call.execute();
        final int responceCode = responseVodList.code();
        if (responceCode == 200) {
            final VodListResult results = responseVodList.body();
            if (results != null) {

                return new Result.Success<>(results);
            }
        }
        throw new Exception();
    }

    /**
     * A successful HTTP response that reports an error inside its body still reaches the callback
     * as Result.Error, carrying the server's message.
     */
    public void getVodGenresAll(String token, final RepositoryCallback<VodGenresResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result.Success<VodGenresResult> result = (Result.Success<VodGenresResult>) makeSyncGetVodGenresAll(token);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<VodGenresResult> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    public Result<VodGenresResult> makeSyncGetVodGenresAll(String token) throws Exception {
        Call<VodGenresResult> call = OnlineCalsaBexApiService.getInstance().getApi().getVodGenresList(token);
        Response<VodGenresResult> responseVodGenres = call.execute();
        int responceCode = responseVodGenres.code();
        // Unlike the list loaders, a 200 response is also checked for an embedded error object.
        if (responceCode == 200) {
            VodGenresResult results = responseVodGenres.body();
            if (results != null) {
                if(results.getError() != null){
                    // The exception message comes from the response body, so the callback can show
                    // the server's own text.
                    throw new Exception(results.getError().getMessage());
                } else {
                    return new Result.Success<>(results);
                }
            }
        }
        throw new Exception();
    }

    /**
     * No cast here: the Result from makeSyncGetVodUrl is forwarded as it is.
     */
    public void getVodUrlId(String token, String fileId, final RepositoryCallback<VodUrlResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<VodUrlResult> result = makeSyncGetVodUrl(token, fileId);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<VodUrlResult> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    /**
     * The constant "1" is always sent as the third API argument.
     */
    public Result<VodUrlResult> makeSyncGetVodUrl(String token, String fileId) throws Exception {
        Call<VodUrlResult> call = OnlineCalsaBexApiService.getInstance().getApi().getVodUrl(token, fileId, "1");
        Response<VodUrlResult> responseUrl = call.execute();
        int responceCode = responseUrl.code();
        if (responceCode == 200) {
            VodUrlResult url = responseUrl.body();
            if (url != null) {
                return new Result.Success<>(url);
            }
        }
        throw new Exception();
    }

    /**
     * The BaseServerResponse body is passed on without checking its contents, so success means
     * only that the server answered 200 with a body.
     */
    public void vodAddFavorite(String token, String id, final RepositoryCallback<BaseServerResponse> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<BaseServerResponse> result = makeSyncVodAddFavorite(token, id);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<BaseServerResponse> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    public Result<BaseServerResponse> makeSyncVodAddFavorite(String token, String id) throws Exception {
        Call<BaseServerResponse> call = OnlineCalsaBexApiService.getInstance().getApi().vodAddFavorite(token, id);
        Response<BaseServerResponse> responseBaseServerResponse = call.execute();
        int responceCode = responseBaseServerResponse.code();
        if (responceCode == 200) {
            BaseServerResponse baseServerResponse = responseBaseServerResponse.body();
            if (baseServerResponse != null) {
                return new Result.Success<>(baseServerResponse);
            }
        }
        throw new Exception();
    }

    /*VodRemoveFavorite*/
    public void vodRemoveFavorite(String token, String id, final RepositoryCallback<BaseServerResponse> callback) {
        // Mirrors vodAddFavorite: the same 200-with-body rule decides success, and any exception
        // becomes Result.Error.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<BaseServerResponse> result = makeSyncVodRemoveFavorite(token, id);
                    callback.onComplete(result);
                } catch (Exception e) {
                    Result.Error<BaseServerResponse> r = new Result.Error<>(e);
                    callback.onComplete(r);
                }
            }
        });
    }

    /**
     * Blocks until the server answers; a non-200 status or an empty body throws an exception with
     * no message.
     */
    public Result<BaseServerResponse> makeSyncVodRemoveFavorite(String token, String id) throws Exception {
        Call<BaseServerResponse> call = OnlineCalsaBexApiService.getInstance().getApi().vodRemoveFavorite(token, id);
        Response<BaseServerResponse> responseBaseServerResponse = call.execute();
        int responceCode = responseBaseServerResponse.code();
        if (responceCode == 200) {
            BaseServerResponse baseServerResponse = responseBaseServerResponse.body();
            if (baseServerResponse != null) {
                return new Result.Success<>(baseServerResponse);
            }
        }
        throw new Exception();
    }

}
