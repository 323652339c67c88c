/*
 * Callbacks for ad events: load, failure, close, click, impression, video start and finish, and a
 * granted reward.
 */
package app.unity;

public interface UnityListener {
    void onAdLoaded(String placementId);

    void onAdFailed(String errorMsg);

    void onAdClosed();

    void onAdClicked(String placementId);

    void onAdImpression(String placementId);

    void onVideoStarted(String placementId);

    void onVideoFinished(String placementId);

    void onRewardGranted();
}
