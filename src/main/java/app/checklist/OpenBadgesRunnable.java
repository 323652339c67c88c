/*
 * Casts the adapter's activity to CollectionActivity, navigates to "open.badges", then runs the
 * optional onDone; the badge dialog's yes action uses it.
 */
package app.checklist;

import com.weltaren.collectors.collection.CollectionActivity;

public class OpenBadgesRunnable implements Runnable {

    public final ChecklistAdapter adapter;
    public final Runnable onDone;

    public OpenBadgesRunnable(ChecklistAdapter adapter, Runnable onDone) {
        this.adapter = adapter;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        ((CollectionActivity)adapter.activity).navigateTo("open.badges");
        if (onDone != null) {
            onDone.run();
        }
    }
}
