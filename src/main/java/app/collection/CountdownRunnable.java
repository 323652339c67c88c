/*
 * Countdown step for a batch of downloads that shares one-element arrays for the remaining count
 * and the failed and finished flags. Each run takes one from the count, and the run that reaches
 * zero marks the batch finished and runs onComplete, unless a failure was already recorded.
 */
package app.collection;

public class CountdownRunnable implements Runnable {

    public final CollectionDownloader downloader;
    public final int[] remaining;
    public final boolean[] failed;
    public final boolean[] finished;
    public final Runnable onComplete;

    public CountdownRunnable(CollectionDownloader downloader, int[] remaining, boolean[] failed, boolean[] finished, Runnable onComplete) {
        this.downloader = downloader;
        this.remaining = remaining;
        this.failed = failed;
        this.finished = finished;
        this.onComplete = onComplete;
    }

    public void run() {
        int[] counter = this.remaining;
        int left = counter[0] - 1;
        counter[0] = left;
        // the last pending download completes the batch unless it already failed
        if (left == 0 && !this.failed[0]) {
            // Setting finished before onComplete makes a ConditionalRunnable holding the same
            // arrays ignore errors that arrive later.
            this.finished[0] = true;
            this.onComplete.run();
        }
    }
}
