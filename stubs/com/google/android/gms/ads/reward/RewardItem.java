/*
 * Stand-in for the ads SDK's RewardItem (stubs/): the app reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
