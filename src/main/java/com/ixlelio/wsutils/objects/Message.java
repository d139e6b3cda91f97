/*
 * Holds one message's data and the user actions on it. Deleting and flagging first show a
 * confirmation dialog, and only a positive click calls the remote API. Voting calls the API at
 * once and forwards the result to a caller callback. Every string getter turns null into "", so
 * readers never get null text even after a setter stored null. setStatusView uses channel type and
 * status to style a status badge and a content view. The no-argument voteUp and voteDown change
 * only the local score, and the network overloads never touch score or vote.
 */
package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.squareup.picasso.Picasso;

public class Message {
    private static final String TAG = Message.class.getName();
    /**
     * Status codes compared in setStatusView. Only NEW, UNREAD, ANSWERED and CLOSED get their own
     * look there; READ, DELETED and any other int hide the badge.
     */
    public static final int NEW = 0;
    public static final int UNREAD = 20;
    public static final int READ = 40;
    public static final int ANSWERED = 60;
    public static final int CLOSED = 80;
    public static final int DELETED = 99;

    /**
     * Values meant for the vote field; setVote stores any int without checking it against these.
     */
    public static final int NOTVOTED = 0;
    public static final int UPVOTED = 1;
    public static final int DOWNVOTED = -1;

    /**
     * Values meant for the type field; nothing in this class compares type with them.
     */
    public static final String TYPE_TXT = "TXT";
    public static final String TYPE_PIC = "PIC";

    /**
     * String fields start as "" rather than null, but setters accept null as given, which is why
     * each getter maps null back to "".
     */
    private String id = "";
    private String app_id = "";
    private int status = NEW;
    private String message = "";
    private String modified = "";
    private String media = "";
    private double mediaratio = 1.0d;
    private String type = "";
    /**
     * setStatusView shows a badge only for channel type "R", so a message keeping this default "A"
     * shows none.
     */
    private String channel_type = "A";
    private int replies = 0;
    private int score = 0;
    private String color= "";
    private String messagekey = "";
    private String created = "";
    private String TTL = "";
    private String distance = "";
    private int vote = NOTVOTED;
    private long user_id_from = 0;
    private long user_id_to = 0;
    private String user_from_image = "";
    private String user_to_image = "";
    private String user_from_screenname = "";
    private long timestamp = 0;
    private String username = "";
    private int anonuid = 0;
    /**
     * Left null until setScopes; getScopes then builds a new Scopes on each call, so changes to
     * that returned object are not kept.
     */
    private Scopes scopes;
    private boolean owned = false;
    private boolean votingenabled = true;

    public Message() {}

    /**
     * Asks for confirmation, and on yes sends the app id, the given channel and this message's key
     * to ApiClient.deleteMessage, which reports to callback. The context is cast to Activity, so
     * it must be one. A null context does nothing, and callback is then never called; a negative
     * click also ends without calling it.
     */
    public void delete(final Context context, final String channel, final RequestManager.VolleyCallback<String> callback) {
        if(context != null) {
            DialogFactory.createDeleteDialog((Activity) context,
                    context.getString(R.string.yes),
                    context.getString(R.string.no),
                    context.getString(R.string.delete_message_title),
                    AppUtils.getPoliteText(context, R.string.polite_delete_message_text, R.string.delete_message_text),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            // The dialog closes before the request starts, so the outcome reaches
                            // the caller only through callback.
                            dialog.dismiss();
                            ArrayMap<String, String> deletData = new ArrayMap<>();
                            // App id and messagekey are read when the user clicks, not when delete
                            // was called, so a key changed in between is the one sent.
                            deletData.put("app_id", App.readAppID(context));
                            deletData.put("channel", channel);
                            deletData.put("messagekey", messagekey);

                            ApiClient.deleteMessage(context, deletData, callback);
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Shows a yes/cancel dialog with an input field; on yes it sends this message's key and the
     * reason passed to this method to WsApi.flagMessage. The result is shown to the user as a
     * short toast and is not returned to the caller. The context must be an Activity, and a null
     * context shows nothing.
     */
    public void flagMessage(final Context context, final String reason) {
        if(context != null) {
            AlertDialog flagDialog = DialogFactory.createYesNoDialogWithInput((Activity) context,
                    context.getString(R.string.yes),
                    context.getString(R.string.cancel),
                    context.getString(R.string.flag_message),
                    context.getString(R.string.notify_message),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            dialog.dismiss();
                            WsApi.flagMessage(context, messagekey, reason, new RequestManager.SimpleCallback<String>() {
                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils.showToast(context, context.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    int resultText;
                                    // A null body counts as failure, like a body containing
                                    // "error"; any other body, even an empty one, gives the
                                    // success toast.
                                    if (response != null) {
                                        GntLog.debug(response);
                                        // the server reports failures inside the response body
                                        if (!response.contains("error"))
                                            resultText = R.string.flag_send_ok;
                                        else
                                            resultText = R.string.flag_send_error;
                                    } else
                                        resultText = R.string.flag_send_error;

                                    ToastUtils.showToast(context, context.getString(resultText), Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });

            // Shown only when the factory returned a dialog; a null result means nothing appears
            // and no request is made.
            if (flagDialog != null)
                flagDialog.show();
        }
    }

    public int getAnonUID() {
        return anonuid;
    }

    public String getAppId() {
        return app_id == null ? "" : app_id;
    }

    public String getChanneltype() {
        return channel_type == null ? "" : this.channel_type;
    }

    public String getColor() {
        return color == null ? "" : color;
    }

    public String getCreated() {
        return created == null ? "" : created;
    }

    public String getDistance() {
        return distance == null ? "" : distance;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getMedia() {
        return media == null ? "" : media;
    }

    public double getMediaRatio() {
        return mediaratio;
    }
    public String getMessage() {
        return message == null ? "" : message;
    }
    public String getMessageKey() {
        return messagekey == null ? "" : messagekey;
    }

    public String getModified() {
        return modified == null ? "" : modified;
    }

    public int getReplies() {
        return replies;
    }

    /**
     * Never returns null.
     */
    public Scopes getScopes() {
        return scopes == null ? new Scopes() : scopes;
    }

    public int getScore() {
        return score;
    }
    public int getStatus() {
        return status;
    }

    public String getTTL() {
        return TTL == null ? "" : TTL;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public String getType() {
        return type == null ? "" : this.type;
    }

    /**
     * Built from user_id_from, not from the user_from_image field: sender id 42 gives a path
     * ending in "/42.jpg", and with no sender set the id is 0, giving "/0.jpg".
     */
    public String getUserImage() {
        return "https://avatars.example/" +
                String.valueOf(user_id_from) + ".jpg";
    }

    public String getUserName() {
        return username == null ? "" : username;
    }

    public String getUser_From_Screenname() {
        return user_from_screenname == null ? "" : user_from_screenname;
    }

    public long getUser_Id_From() {
        return user_id_from;
    }

    public String getUser_from_image() {
        return user_from_image == null ? "" : this.user_from_image;
    }

    public long getUser_id_to() {
        return user_id_to;
    }

    public String getUser_to_image() {
        return user_to_image == null ? "" : this.user_to_image;
    }

    public int getVote() {
        return vote;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isVotingEnabled() {
        return votingenabled;
    }

    public void setAnonUID(int anonuid) {
        this.anonuid = anonuid;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public void setChannelType(String channel_type) {
        this.channel_type = channel_type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setMediaRatio(double mediaratio) {
        this.mediaratio = mediaratio;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageKey(String messagekey) {
        this.messagekey = messagekey;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public void setScopes(Scopes scopes) {
        this.scopes = scopes;
    }

    public void setScore(int score) {
        this.score = score;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Does nothing when statusLayout is null. Otherwise the status_layout, status_icon and
     * status_text children must exist in it, and on the "R" path contentView must not be null. NEW
     * and UNREAD show text on the notification overlay drawable, ANSWERED shows the ok icon with
     * no text, and CLOSED dims contentView and hides the badge. Other statuses and other channel
     * types hide the badge.
     */
    public void setStatusView(View statusLayout, View contentView) {
        if(statusLayout != null) {

            View status_layout = statusLayout.findViewById(R.id.status_layout);
            ImageView status_icon = statusLayout.findViewById(R.id.status_icon);
            TextView status_text = statusLayout.findViewById(R.id.status_text);

            if(getChanneltype().equals("R")) {
                status_layout.setVisibility(View.VISIBLE);

                // Opacity goes back to full before the status branch, so in any one call only the
                // CLOSED branch leaves it at 0.5.
                contentView.setAlpha(1.0f);

                // Hidden up front; only the ANSWERED branch makes the icon visible again.
                status_icon.setVisibility(View.GONE);

                if (this.status == Message.NEW) {
                    status_text.setText(statusLayout.getContext().getString(R.string.status_new));
                    status_layout.setBackground(ResourcesCompat.getDrawable(statusLayout.getResources(), android.R.drawable.ic_notification_overlay, null));
                    status_text.setVisibility(View.VISIBLE);

                } else if (this.status == Message.UNREAD) {
                    // Unlike NEW, the UNREAD text gets a leading space.
                    status_text.setText(" " + statusLayout.getContext().getString(R.string.status_unread));
                    status_layout.setBackground(ResourcesCompat.getDrawable(statusLayout.getResources(), android.R.drawable.ic_notification_overlay, null));
                    status_text.setVisibility(View.VISIBLE);

                } else if (this.status == Message.ANSWERED) {
                    status_layout.setBackgroundColor(Color.TRANSPARENT);
                    status_icon.setVisibility(View.VISIBLE);
                    // Picasso loads the drawable into the icon asynchronously; the null callback
                    // means a failed load is not reported.
                    Picasso.get()
                            .load(R.drawable.icon_ok)
                            .into(status_icon, null);
                    status_text.setVisibility(View.GONE);

                } else if (this.status == Message.CLOSED) {
                    // closed messages are dimmed, not clickable and show no status
                    statusLayout.setOnClickListener(null);
                    contentView.setBackgroundColor(Color.GRAY);
                    contentView.setAlpha(0.5f);
                    status_layout.setVisibility(View.GONE);

                } else
                    status_layout.setVisibility(View.GONE);
            } else
                status_layout.setVisibility(View.GONE);
        }
    }

    public void setTTL(String ttl) {
        this.TTL = ttl;
    }

    public void setTimeStamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public void setUser_From_Screenname(String user_from_screenname) {
        this.user_from_screenname = user_from_screenname;
    }

    public void setUser_Id_From(long user_id_from) {
        this.user_id_from = user_id_from;
    }

    public void setUser_from_image(String user_from_image) {
        this.user_from_image = user_from_image;
    }

    public void setUser_id_to(long user_id_to) {
        this.user_id_to = user_id_to;
    }

    public void setUser_to_image(String user_to_image) {
        this.user_to_image = user_to_image;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public void setVotingEnabled(boolean votingenabled) {
        this.votingenabled = votingenabled;
    }

    /**
     * Prints raw fields, so a string set to null shows as "null" here although its getter returns
     * "". media, mediaratio and owned are not included.
     */
    @Override
    public String toString() {
        return "Message {" +
                "id='" + id + '\'' +
                ", app_id='" + app_id + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", modified='" + modified + '\'' +
                ", type='" + type + '\'' +
                ", channel_type='" + channel_type + '\'' +
                ", replies='" + replies + '\'' +
                ", score='" + score + '\'' +
                ", color='" + color + '\'' +
                ", messagekey='" + messagekey + '\'' +
                ", created='" + created + '\'' +
                ", TTL='" + TTL + '\'' +
                ", distance='" + distance + '\'' +
                ", vote='" + vote + '\'' +
                ", user_id_from='" + user_id_from + '\'' +
                ", user_id_to='" + user_id_to + '\'' +
                ", user_from_image='" + user_from_image + '\'' +
                ", user_to_image='" + user_to_image + '\'' +
                ", user_from_screenname='" + user_from_screenname + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", username='" + username + '\'' +
                ", anonuid='" + anonuid + '\'' +
                ", scopes='" + scopes + '\'' +
                ", votingenabled='" + votingenabled + '\'' +
                '}';
    }

    /**
     * Lowers only the local score by one and contacts no server; the score can go below zero.
     */
    public void voteDown() {
        this.score--;
    }

    /**
     * Sends a down vote for this message's key, passing the key both as the "id" parameter and as
     * a separate argument. Transport errors go to callback.onError unchanged. A reply whose
     * Interaction carries an error becomes onError with a bare Throwable that has no message.
     * Neither score nor vote is updated here.
     */
    public void voteDown(Context context, final WsApi.InteractionCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", messagekey);

        WsApi.voteDown(context, params, messagekey, new RequestManager.SimpleCallback<Interaction>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Interaction interaction) {
                if (interaction.getError() == null)
                    callback.onSuccess(interaction);
                else
                    callback.onError(new Throwable());

            }
        });
    }

    /**
     * Raises only the local score by one; no request is sent.
     */
    public void voteUp() {
        this.score++;
    }

    /**
     * Same as the networked voteDown but calls WsApi.voteUp, with the same parameters, the same
     * error mapping and no local change to score or vote.
     */
    public void voteUp(Context context, final WsApi.InteractionCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", this.messagekey);

        WsApi.voteUp(context, params, messagekey, new RequestManager.SimpleCallback<Interaction>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Interaction interaction) {
                if (interaction.getError() == null)
                    callback.onSuccess(interaction);
                else
                    callback.onError(new Throwable());

            }
        });
    }
}
