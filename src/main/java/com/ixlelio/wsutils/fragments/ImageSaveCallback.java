/*
 * Reports the result of an image save to the user with long toasts, using the owning camera
 * fragment for both the context and the string resources.
 */
package com.ixlelio.wsutils.fragments;

import android.widget.Toast;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.CameraUtils2;
import com.ixlelio.wsutils.R;

class ImageSaveCallback implements CameraUtils2.SaveCallback {

    final WSBaseCameraFragment baseFragment;
    final boolean showMessage;

    ImageSaveCallback(WSBaseCameraFragment baseCameraFragment, boolean showMessage) {
        this.baseFragment = baseCameraFragment;
        this.showMessage = showMessage;
    }

    @Override
    public void onSuccess() {
        // The success toast is skipped when the fragment has no context or the caller passed
        // showMessage as false.
        if (this.baseFragment.getContext() != null && this.showMessage) {
            ToastUtils.showToast(this.baseFragment.getContext(), this.baseFragment.getString(R.string.image_saved), Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onError() {
        // Errors are shown whatever showMessage says, with text built by AppUtils.getPoliteText
        // from the polite and plain error strings.
        ToastUtils.showToast(this.baseFragment.getContext(), AppUtils.getPoliteText(this.baseFragment.getContext(), R.string.polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
    }

}
