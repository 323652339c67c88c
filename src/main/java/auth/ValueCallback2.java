/*
 * Generic interface with no methods; it only carries the result and error types.
 */
package auth;

public interface ValueCallback2<R, E extends Throwable> {
}
