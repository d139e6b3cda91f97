/*
 * Builds one-time WorkManager requests from a caller-supplied Data.Builder and enqueues them on
 * the default WorkManager instance. A network flag can add a connected-network constraint. The
 * listener overload reports the request id before the request is enqueued, so the caller can track
 * the work by that id. A null builder makes either method do nothing.
 */
package com.ixlelio.wsutils.tasks;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;

import java.util.UUID;

public class WorkEnqueuer {
    private static final String TAG = "com.ixlelio.wsutils.tasks.a";

    // Receives the id of the work request before it is enqueued
    public interface ChangeListener{
        void onChanged(UUID uuid);
    }

    public static void enqueueWorker(Data.Builder data, boolean networkIsRequired, Class<? extends Worker> worker){
        if (data != null) {
            Data inputData = data.build();
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            // Without this flag the constraints are empty, so WorkManager may run the work with no
            // network at all.
            if (networkIsRequired)
                constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            OneTimeWorkRequest uploadWorker =
                    new OneTimeWorkRequest.Builder(worker)
                            .setConstraints(constraintsBuilder
                                    .build())
                            .setInputData(inputData).build();

            WorkManager.getInstance().enqueue(uploadWorker);
        }
    }

    /**
     * Same request building as the overload above. A null listener is allowed and simply skipped.
     */
    public static void enqueueWorker(Data.Builder data, boolean networkIsRequired, Class<? extends Worker> worker, ChangeListener onChangeListener){
        if (data != null) {
            Data inputData = data.build();
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            if (networkIsRequired)
                constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            WorkRequest uploadWorker =
                    new OneTimeWorkRequest.Builder(worker)
                            .setConstraints(constraintsBuilder
                                    .build())
                            .setInputData(inputData).build();

            // The id is fixed when the request is built, so the listener receives the same id
            // WorkManager uses once the request is enqueued.
            if(onChangeListener != null)
                onChangeListener.onChanged(uploadWorker.getId());

            WorkManager.getInstance().enqueue(uploadWorker);
        }
    }
}
