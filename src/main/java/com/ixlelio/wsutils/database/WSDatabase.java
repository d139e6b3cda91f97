package com.ixlelio.wsutils.database;

import android.content.Context;

import androidx.n.e_2;
import androidx.n.f_2;

import com.ixlelio.wsutils.database.dao.UploadDataDao;

/**
 * database:
 * provides methods to connection to the database
 */

@SuppressWarnings("unused")
public abstract class WSDatabase extends f_2 {
    private static final String TAG = WSDatabase.class.getName();

    private static final String UPLOAD_QUEUE_DATABASE = "database";
    public static final String UPLOAD_QUEUE_TABLE = "upload_queue_table";

    /**
     * volatile, so the double-checked lock below hands other threads a fully built instance.
     */
    private static volatile WSDatabase INSTANCE;

    public static WSDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (WSDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the singleton does not keep the calling
                    // activity alive.
                    @SuppressWarnings("ConstantConditions")
                    f_2.a_2 builder = e_2.a(context.getApplicationContext(), WSDatabase.class, UPLOAD_QUEUE_DATABASE);
                    builder.c = false;
                    INSTANCE = (WSDatabase)builder.a();
                }
            }
        }
        return INSTANCE;
    }

    public abstract UploadDataDao data();
}
