/*
 * Gives access to stored upload records through a DAO behind a single shared instance. Each write
 * and lookup runs in its own AsyncTask, off the calling thread. Plain insert, update and the
 * deletes are fire-and-forget. Insert-with-callback and getDataById block the caller with get()
 * until the background result arrives, and exists builds on getDataById. The list of all records
 * is fetched once in the constructor as LiveData and handed out by getAllData.
 */
package com.ixlelio.wsutils.repository;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.database.WSDatabase;
import com.ixlelio.wsutils.database.dao.UploadDataDao;
import com.ixlelio.wsutils.database.upload.UploadData;

import java.util.List;

/**
 * The repository class for app data
 */

public class DataRepository {
    private static final String TAG = "a";

    private UploadDataDao mDao;
    /**
     * Created once from the DAO, so every caller of getAllData observes this same LiveData object.
     */
    private LiveData<List<UploadData>> mAllData;

    /**
     * volatile so the double-checked locking in getInstance sees a fully built repository from any
     * thread.
     */
    private static volatile DataRepository INSTANCE;

    public DataRepository(Application application) {
        WSDatabase db = WSDatabase.getDatabase(application);
        mDao = db.data();
        mAllData = mDao.getAllData();
    }

    /**
     * Get the singleton instance for the data repository
     *
     * @return the singleton data repository instance
     */
    public static DataRepository getInstance(final Application application) {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building one. Later calls ignore
        // the application argument.
        if (INSTANCE == null) {
            synchronized (DataRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataRepository(application);
                }
            }
        }
        return INSTANCE;
    }

    // Database Operations

    public void insert(UploadData data) {
        // Returns at once and the new row id is discarded.
        new InsertTask(mDao).execute(data);
    }

    public void insert(UploadData data, InsertCallback insertCallback) {
        try {
            // get() waits for the background insert. An id above zero goes to onSuccess and zero
            // or below to onError; a returned 12, for example, calls onSuccess(12). Any exception,
            // including a null result failing to unbox, is printed and no callback runs.
            long newID = (long) new InsertTask(mDao).execute(data).get();
            if (insertCallback != null) {
                if (newID > 0) {
                    insertCallback.onSuccess(newID);
                } else {
                    insertCallback.onError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean exists(int id) {
        UploadData data = getDataById(id);
        // A null lookup, from a missing row or a failed task, gives false. Otherwise the row's id
        // must equal the requested one.
        return (data != null) && (id == data.getId());
    }

    public void delete(UploadData data) {
        new DeleteTask(mDao).execute(data);
    }

    public void deleteById(int id) {
        new DeleteByIdTask(mDao).execute(id);
    }

    public void deleteAll() {
        new DeleteAllTask(mDao).execute();
    }

    public void update(UploadData data) {
        new UpdateTask(mDao).execute(data);
    }

    public UploadData getDataById(int id) {
        try {
            // Blocks until the lookup finishes. Returns null when the task throws, or whatever the
            // DAO returned otherwise.
            return new GetByIdTask(mDao).execute(id).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LiveData<List<UploadData>> getAllData() {
        return mAllData;
    }

    // AsyncTasks
    static final class DeleteAllTask extends AsyncTask<Void, Void, Void> {

        private UploadDataDao mAsyncTaskDao;

        DeleteAllTask(UploadDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.deleteAll();
            GntLog.i(TAG, "Operation delete all");
            return null;
        }
    }

    static final class DeleteByIdTask extends AsyncTask<Integer, Void, Void> {

        private UploadDataDao mAsyncTaskDao;

        DeleteByIdTask(UploadDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... params) {
            try {
                // Only the first argument is used. Failures are printed and swallowed, so the task
                // still completes normally.
                mAsyncTaskDao.deleteById(params[0]);
                GntLog.i(TAG, "Operation Deletion");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    static final class DeleteTask extends AsyncTask<UploadData, Void, Void> {

        private UploadDataDao mAsyncTaskDao;

        DeleteTask(UploadDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final UploadData... params) {
            try {
                mAsyncTaskDao.delete(params[0]);
                GntLog.i(TAG, "Operation Deletion");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static final class UpdateTask extends AsyncTask<UploadData, Void, Void> {

        private UploadDataDao mAsyncTaskDao;

        UpdateTask(UploadDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final UploadData... params) {
            try {
                mAsyncTaskDao.update(params[0]);
                GntLog.i(TAG, "Operation Update");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    static final class InsertTask extends AsyncTask<UploadData, Void, Long> {

        private UploadDataDao mAsyncTaskDao;

        InsertTask(UploadDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Long doInBackground(final UploadData... params) {
            // Exceptions are not caught in this task. The id the DAO returns becomes the task
            // result that the blocking insert reads.
            GntLog.i(TAG, "Operation Insertion");
            return mAsyncTaskDao.insert(params[0]);
        }
    }

    static final class GetByIdTask extends AsyncTask<Integer, Void, UploadData> {

        private UploadDataDao mAsyncTaskDao;

        GetByIdTask(UploadDataDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected UploadData doInBackground(final Integer... params) {
            // The result reaches getDataById through get() on the calling thread.
            return mAsyncTaskDao.getDataById(params[0]);
        }
    }

    // Interfaces

    public interface InsertCallback {
        /**
         * Receives the DAO's returned id, which the repository only passes on when it is above
         * zero.
         */
        void onSuccess(long id);

        /**
         * Called when the DAO returned zero or less. It is not called when the insert throws.
         */
        void onError();
    }
}
