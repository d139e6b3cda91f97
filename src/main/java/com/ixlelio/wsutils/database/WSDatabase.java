/*
 * Holds one process-wide Room database for the upload queue, built lazily from the application
 * context, and hands out the upload DAO through data().
 */
package com.ixlelio.wsutils.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixlelio.wsutils.database.dao.UploadDataDao;

/**
 * database:
 * provides methods to connection to the database
 */

@SuppressWarnings("unused")
public abstract class WSDatabase extends RoomDatabase {
    private static final String TAG = WSDatabase.class.getName();

    private static final String UPLOAD_QUEUE_DATABASE = "database";
    public static final String UPLOAD_QUEUE_TABLE = "upload_queue_table";

    private static volatile WSDatabase INSTANCE;

    /**
     * Double-checked locking on the volatile INSTANCE means the database is built at most once
     * even when threads race. Using the application context keeps a passed-in Activity from being
     * retained by the singleton.
     */
    public static WSDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (WSDatabase.class) {
                if (INSTANCE == null) {
                    @SuppressWarnings("ConstantConditions")
                    RoomDatabase.Builder<WSDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), WSDatabase.class, UPLOAD_QUEUE_DATABASE);
                    // On a version change with no registered migration, the tables are dropped and
                    // recreated, so any queued rows are lost.
                    builder.fallbackToDestructiveMigration();
                    INSTANCE = builder.build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract UploadDataDao data();
}
