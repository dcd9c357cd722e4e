/*
 * Replacement for the crop-view library's CropCallback (stubs/): handed the cropped image, or told
 * why there is none.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
