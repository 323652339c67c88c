/*
 * A two-method listener: it is given the result on success, or the throwable on failure.
 */
package auth;

/**
 * A ValueCallback2 that is told the value, or the error that kept it from coming.
 */
public interface ResultCallback<R, E extends Throwable> extends ValueCallback2<R, E> {
    void onSuccess(R result);

    void onFailure(E error);
}
