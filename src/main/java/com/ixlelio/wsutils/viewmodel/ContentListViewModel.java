package com.ixlelio.wsutils.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class ContentListViewModel extends ViewModel {
    private static final String TAG = "com.ixlelio.wsutils.m.a";
    private MutableLiveData<ArrayList<Content>> mContentList;

    public MutableLiveData<ArrayList<Content>> getContentList() {
        // With nothing set, each call returns a new, separate MutableLiveData. Call setContentList first so
        // callers share one instance.
        return this.mContentList == null ? new MutableLiveData<>() : this.mContentList;
    }

    public void setContentList(MutableLiveData<ArrayList<Content>> liveDataToObserve) {
        this.mContentList = liveDataToObserve;
    }
}
