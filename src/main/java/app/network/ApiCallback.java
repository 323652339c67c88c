package app.network;

/**
 * The answer of an ApiClient request under its other name: the same type as ApiClient.Callback.
 */
public abstract class ApiCallback extends ApiClient.Callback {
}
