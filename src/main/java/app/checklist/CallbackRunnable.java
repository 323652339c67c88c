/*
 * Runnable that ignores the adapter it is given and runs the optional onDone callback when
 * present.
 */
package app.checklist;

public class CallbackRunnable implements Runnable {

    public final Runnable onDone;

    public CallbackRunnable(ChecklistAdapter adapter, Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void run() {
        if (onDone != null) {
            onDone.run();
        }
    }
}
