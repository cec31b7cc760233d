/*
 * Callback for an avatar upload: an image name string on success, or an integer code on failure.
 */
package com.sylerix.sdk.imp;

public interface AvatarUploadListener {

    void onSuccess(String imageName);

    void onFailure(int code);
}
