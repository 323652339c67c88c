package app.collection;

/**
 * Error counterpart of CountdownRunnable, working on the same flags. The downloader argument is
 * ignored.
 */
public class ConditionalRunnable implements Runnable {

    public final boolean[] failed;
    public final boolean[] finished;
    public final Runnable onError;

    public ConditionalRunnable(CollectionDownloader downloader, boolean[] failed, boolean[] finished, Runnable onError) {
        this.failed = failed;
        this.finished = finished;
        this.onError = onError;
    }

    public void run() {
        // report the error only once, and not after the batch has finished
        if (!this.failed[0] && !this.finished[0]) {
            // Setting failed first also stops CountdownRunnable from completing the batch later.
            this.failed[0] = true;
            this.onError.run();
        }
    }
}
