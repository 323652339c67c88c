/*
 * Response handler for one DownloadEntry. On failure it only runs onError. On success it raises
 * the shared progress of its CollectionDownloader, updates the progress bar in the holder's view,
 * writes the body to the entry's path and runs onComplete, which the download batch uses to count
 * finished files.
 */
package app.collection;

import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltaren.collectors.R;
import com.weltaren.collectors.collectionSelector.CollectionPagerAdapter.ProgressBarHolder;

import it.norrelin.common.utils.IO;

import java.nio.charset.Charset;

import org.apache.http.Header;

public class ProgressResponseHandler extends AsyncHttpResponseHandler {
    public final CollectionDownloader downloader;
    public final CollectionDownloader.ViewHolder holder;
    public final CollectionDownloader.DownloadEntry entry;
    public final Runnable onComplete;
    public final Runnable onError;

    public final Charset charset = Charset.forName("UTF-8");

    public ProgressResponseHandler(CollectionDownloader downloader, CollectionDownloader.ViewHolder holder, CollectionDownloader.DownloadEntry entry, Runnable onComplete, Runnable onError) {
        this.downloader = downloader;
        this.holder = holder;
        this.entry = entry;
        this.onComplete = onComplete;
        this.onError = onError;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
        // No progress is added and no file is written, so a failed file leaves the bar where it
        // was.
        this.onError.run();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        CollectionDownloader downloader = this.downloader;
        // Example: step 4 adds 0.25 per file, so three successes leave progress at 0.75 and the
        // bar at 75.
        downloader.progress = downloader.progress + (1.0d / downloader.step);
        // Capping at 1 keeps the bar at no more than 100 even if more files succeed than step
        // counted.
        double min = Math.min(downloader.progress, 1.0d);
        // The holder must be a ProgressBarHolder, or this cast throws.
        ProgressBar bar = (ProgressBar) ((ProgressBarHolder) this.holder).adapter.rootView.findViewById(R.id.progressBar);
        if (bar != null) {
            bar.setProgress((int) (min * 100.0d));
        }
        // The body is decoded as UTF-8 and written before onComplete runs, so the completion step
        // finds the file already on disk.
        IO.writeToFile(new String(body, this.charset), this.entry.path);
        this.onComplete.run();
    }
}
