/*
 * Callback contract for asynchronous account operations, reporting either a typed result through
 * onSuccess or a typed failure through onError.
 */
package auth;

public interface AccountCallback<R, E extends Throwable> {
    /**
     * Handle callback for successful operations.
     *
     * @param result Description of the returning object
     */
    void onSuccess(R result);

    /**
     * Handle callback raise on error.
     *
     * @param error  Error object
     */
    void onError(E error);
}
