/*
 * Holds a vote's id, enabled flag and two counters with plain getters and setters, and can send a
 * vote for its id through WsApi. The reply is an Interaction, and vote treats it as a success only
 * when its getError() is null.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;

import com.ixlelio.gntutils.network.RequestManager.SimpleCallback;
import com.ixlelio.wsutils.WsApi;

public class Voting {

    private static final String TAG = "com.ixlelio.wsutils.objects.Voting";

    private int id;
    private boolean enabled = false;
    private int count = 0;
    private int voted = 0;

    public int getCount() {return count;}
    public int getId() {return id;}
    public int getVoted() {return voted;}

    public boolean isEnabled() {return enabled;}

    public void setCount(int count) {this.count = count;}
    public void setEnabled(boolean enabled) {this.enabled = enabled;}
    public void setId(int id) {this.id = id;}
    public void setVoted(int voted) {this.voted = voted;}

    @Override
    public String toString() {
        return "Voting{" +
                "id='" + id + '\'' +
                ", enabled='" + enabled + '\'' +
                ", count='" + count + '\'' +
                ", voted='" + voted + '\'' +
                '}';
    }

    /**
     * The id is sent as its decimal string, so id 42 becomes "42". A returned Interaction that
     * carries an error becomes onError with an empty Throwable, so the error detail is not passed
     * on. Nothing here updates count or voted after the call.
     */
    public void vote(Context context, final WsApi.InteractionCallback callback) {
        WsApi.vote(context, String.valueOf(id), new SimpleCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction result) {
                if (callback != null) {
                    if (result.getError() == null)
                        callback.onSuccess(result);
                    else
                        callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null)
                    callback.onError(error);
            }
        });
    }
}
