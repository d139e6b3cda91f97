/*
 * Stand-in for PhotoView's tap listener (the library is not served here): x and y are the tap's place
 * on the shown photo, as fractions of its width and height.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
