package unnamed;

import i.a.m_2;
import i.a.x0.h_2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

/**
 * Provides the service implementations as fixed iterators instead of looking them up at runtime.
 */
public final class ServiceLocator {
    /**
     * Each call creates a new instance; the iterator yields exactly one and rejects remove.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            m_2 androidHandler = new AndroidExceptionPreHandler();
            return Arrays.asList(new m_2[] { androidHandler }).iterator();
        } catch (Throwable e) {
            // Any failure, even a missing class, becomes ServiceConfigurationError, the type
            // ServiceLoader itself throws.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            h_2 test = new AndroidDispatcherFactory();
            return Arrays.asList(new h_2[] { test }).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
