/*
 * Supplies coroutine service implementations as fixed single-element iterators, building each
 * Android implementation directly instead of a runtime lookup, and rethrows any construction
 * failure as a ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Provides the service implementations as fixed iterators instead of looking them up at runtime.
 */
public final class ServiceLocator {
    /**
     * Each call builds a new pre-handler and returns an iterator yielding exactly that one
     * handler.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            CoroutineExceptionHandler androidHandler = new AndroidExceptionPreHandler();
            return Arrays.asList(new CoroutineExceptionHandler[] { androidHandler }).iterator();
        } catch (Throwable e) {
            // Catching Throwable means errors, not only exceptions, are rethrown with their
            // message and original cause kept.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            MainDispatcherFactory test = new AndroidDispatcherFactory();
            return Arrays.asList(new MainDispatcherFactory[] { test }).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
