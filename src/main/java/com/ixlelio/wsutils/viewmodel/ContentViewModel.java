/*
 * Holds one Content in LiveData, loaded by id through WsApi.getContent. The first getContent call
 * starts a load and returns the shared LiveData. updateContent reloads using the id that was
 * stored last. A successful response replaces the value through setValue; an error is only printed
 * and leaves the old value in place.
 */
package com.ixlelio.wsutils.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.Content;

public class ContentViewModel extends AndroidViewModel {
    private static final String TAG = "com.ixlelio.wsutils.m.b";
    private String mId;
    private MutableLiveData<Content> mContent;
    private Context mContext;

    public ContentViewModel(Application application) {
        super(application);
        this.mId = "";
        this.mContent = new MutableLiveData<>();
        this.mContext = application.getApplicationContext();
    }

    private void loadContent(String id) {
        try {
            // The id goes to the request as the single "id" parameter.
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", id);
            WsApi.getContent(mContext, params, new RequestManager.SimpleCallback<Content>() {
                @Override
                public final void onSuccess(Content response) {
                    mContent.setValue(response);
                }

                @Override
                public final void onError(Throwable throwable) {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is stored even when no load happens, so getContent("a") followed by getContent("b")
     * still shows a's content, yet a later updateContent loads b. Until the first load succeeds,
     * the value stays null, and every call starts another load.
     */
    public MutableLiveData<Content> getContent(String id) {
        // A null id is sent as "" rather than failing.
        this.mId = id == null ? "" : id;
        // Only load once; later refreshes go through updateContent()
        if (this.mContent.getValue() == null) {
            this.loadContent(this.mId);
        }

        return this.mContent;
    }

    public void updateContent() {
        this.loadContent(this.mId);
    }
}
