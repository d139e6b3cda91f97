/*
 * A thin ViewModel that passes UploadData inserts, deletes, a clear-all and lookups to the
 * DataRepository that getInstance returns for the stored application, fetched again on every call.
 * getAllData hands back LiveData for observing. getDataById returns a plain value at call time.
 */
package com.ixlelio.wsutils.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.repository.DataRepository;

import java.util.List;

public class ItemViewModel extends AndroidViewModel {
    private static final String TAG = "c";
    private Application mApplication;

    public ItemViewModel(Application application) {
        super(application);
        this.mApplication = application;
    }

    public void insert(UploadData uploadData) {
        DataRepository.getInstance(this.mApplication).insert(uploadData);
    }

    public void delete(UploadData uploadData) {
        DataRepository.getInstance(this.mApplication).delete(uploadData);
    }

    public void deleteAll() {
        DataRepository.getInstance(this.mApplication).deleteAll();
    }

    /**
     * Unlike getAllData, this returns an UploadData directly, so the caller gets whatever the
     * repository holds when it is called and no later updates.
     */
    public UploadData getDataById(int id) {
        return DataRepository.getInstance(this.mApplication).getDataById(id);
    }

    public LiveData<List<UploadData>> getAllData() {
        return DataRepository.getInstance(this.mApplication).getAllData();
    }
}
