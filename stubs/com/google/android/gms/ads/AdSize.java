/*
 * Stand-in for the ads SDK's AdSize (stubs/): only the banner height that AdView takes.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** A full-width banner, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
