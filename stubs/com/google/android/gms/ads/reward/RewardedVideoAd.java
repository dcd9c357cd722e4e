/*
 * Stand-in for the ads SDK's rewarded video (stubs/). A rewarded video unlocks paid content, so
 * this one answers unpaid: loadAd never loads a video, isLoaded stays false and show does nothing.
 * Only a test's own call may load one (loadForTest) and end the video it shows (finishForTest),
 * watched to its reward or closed before it.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean showing;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        // No ad service is reached: nothing loads.
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
    }

    /** For tests only: a video has loaded. */
    public void loadForTest() {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    /** For tests only: the video shown ends, watched to its reward or closed before it. */
    public void finishForTest(boolean rewarded) {
        if (!showing) {
            return;
        }
        showing = false;
        if (rewarded) {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
            });
        }
        listener.onRewardedVideoAdClosed();
    }
}
