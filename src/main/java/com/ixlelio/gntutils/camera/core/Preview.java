package com.ixlelio.gntutils.camera.core;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The surface the camera draws its preview on. The surface view is added to the given parent and
 * fills it.
 */
public class Preview {
    private final SurfaceView mSurfaceView;

    public Preview(Context context, ViewGroup parent) {
        mSurfaceView = new SurfaceView(context);
        parent.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Surface getSurface() {
        return mSurfaceView.getHolder().getSurface();
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    public View getView() {
        return mSurfaceView;
    }
}
