/*
 * Stand-in for SimpleCropView's LoadCallback (SimpleCropView is not served here): told once when
 * CropImageView.startLoad has shown the image, or could not.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
