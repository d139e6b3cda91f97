/*
 * Declares the read, insert, update and delete operations on queued upload items, with a live
 * query over the whole queue and a single-row lookup by id.
 */
package com.ixlelio.wsutils.database.dao;

import androidx.lifecycle.LiveData;

import com.ixlelio.wsutils.database.upload.UploadData;

import java.util.List;

/**
 * DAO for uploads:
 * provides database operations for upload items
 */

@SuppressWarnings("unused")
public interface UploadDataDao {
    String TAG = "a";

    /**
     * -- QUERIES --
     */

    LiveData<List<UploadData>> getAllData();

    UploadData getDataById(final int id);

    /**
     * -- UPDATE --
     */

    long insert(final UploadData uploadData);

    void update(UploadData uploadData);


    /**
     * -- DELETES --
     */

    void delete(UploadData uploadData);

    void deleteAll();

    void deleteById(final long id);
}
