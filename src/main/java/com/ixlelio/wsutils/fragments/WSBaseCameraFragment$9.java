package com.ixlelio.wsutils.fragments;

import com.ixlelio.gntutils.animation.AnimationUtils2;

class WSBaseCameraFragment$9 implements AnimationUtils2.AnimationCallback {

    final WSBaseCameraFragment baseFragment;

    WSBaseCameraFragment$9(WSBaseCameraFragment baseCameraFragment) {
        this.baseFragment = baseCameraFragment;
    }

    /**
     * The switch icon is only refreshed once the animation has finished.
     */
    @Override
    public void onFinish() {
        this.baseFragment.setCameraSwitchIcon();
    }
}
