/*
 * Looper-bound handler that answers every message by queuing a fresh one 1000 ms later, so once
 * started it repeats.
 */
package app.picasso;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class PeriodicHandler extends Handler {
    public PeriodicHandler(Looper mainLooper) {
        super(mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {
        sendMessageDelayed(obtainMessage(), 1000);
    }
}
