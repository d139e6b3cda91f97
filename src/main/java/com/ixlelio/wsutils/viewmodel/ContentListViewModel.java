package com.ixlelio.wsutils.viewmodel;

import androidx.lifecycle.q;
import androidx.lifecycle.w;

import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class ContentListViewModel extends w {
    private static final String TAG = "com.ixlelio.wsutils.m.a";
    private q<ArrayList<Content>> mContentList;

    public q<ArrayList<Content>> getContentList() {
        // With nothing set, each call returns a new, separate q. Call setContentList first so
        // callers share one instance.
        return this.mContentList == null ? new q<>() : this.mContentList;
    }

    public void setContentList(q<ArrayList<Content>> liveDataToObserve) {
        this.mContentList = liveDataToObserve;
    }
}
