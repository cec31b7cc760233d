/*
 * Callback for an avatar download: a bitmap on success, or an integer status code on failure.
 */
package com.sylerix.sdk.imp;

import android.graphics.Bitmap;

public interface AvatarDownloadListener {

    void onSuccess(Bitmap bitmap);

    void onFailure(int statusCode);
}
