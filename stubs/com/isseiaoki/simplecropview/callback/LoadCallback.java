/*
 * Replacement for the crop-view library's LoadCallback (stubs/): told when CropImageView's image
 * has loaded, or why it could not.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
