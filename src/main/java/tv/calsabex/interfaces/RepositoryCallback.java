/*
 * Generic callback handed a Result of type T when a repository call completes.
 */
package tv.calsabex.interfaces;

import tv.calsabex.repositories.Result;

public interface RepositoryCallback<T> {
    void onComplete(Result<T> result);
}
