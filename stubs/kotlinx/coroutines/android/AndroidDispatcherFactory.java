// Stand-in for kotlinx-coroutines-android's AndroidDispatcherFactory (not on this build's class path):
// the main dispatcher posts each piece of work to the main looper.
package kotlinx.coroutines.android;

import android.os.Handler;
import android.os.Looper;

import i.a.x0.h_2;

import java.util.List;
import java.util.concurrent.Executor;

public final class AndroidDispatcherFactory implements h_2 {

    @Override
    public Executor createDispatcher(List<? extends h_2> allFactories) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable block) {
                main.post(block);
            }
        };
    }

    @Override
    public int getLoadPriority() {
        return Integer.MAX_VALUE / 2;
    }
}
