/*
 * Stand-in for the ads SDK's AdRequest (stubs/): an ad service is not rebuilt here, so a request
 * carries nothing and is never sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
