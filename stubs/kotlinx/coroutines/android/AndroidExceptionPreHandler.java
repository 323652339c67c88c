// Stand-in for kotlinx-coroutines-android's AndroidExceptionPreHandler (not on this build's class
// path): on Android 8.0 and 8.1 hands an uncaught coroutine exception to the platform's hidden
// uncaught-exception pre-handler, so it is logged as an app crash; elsewhere the platform does that itself.
package kotlinx.coroutines.android;

import android.os.Build;

import i.a.m_2;

import java.lang.reflect.Method;

public final class AndroidExceptionPreHandler implements m_2 {

    @Override
    public void handleException(Object context, Throwable exception) {
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27) return;
        try {
            Method getter = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            Object preHandler = getter.invoke(null);
            if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                ((Thread.UncaughtExceptionHandler) preHandler).uncaughtException(Thread.currentThread(), exception);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
