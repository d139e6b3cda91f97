/*
 * Animation callback that, once the animation finishes, asks the owning camera fragment to redraw
 * its camera switch icon through setCameraSwitchIcon.
 */
package com.ixlelio.wsutils.fragments;

import com.ixlelio.gntutils.animation.AnimationUtils2;

class CameraSwitchAnimationCallback implements AnimationUtils2.AnimationCallback {

    final WSBaseCameraFragment baseFragment;

    CameraSwitchAnimationCallback(WSBaseCameraFragment baseCameraFragment) {
        this.baseFragment = baseCameraFragment;
    }

    @Override
    public void onFinish() {
        this.baseFragment.setCameraSwitchIcon();
    }
}
