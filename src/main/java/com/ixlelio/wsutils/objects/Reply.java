/*
 * Models one content item (message) with its text or media, vote score, owner and status fields,
 * plus the user actions that act on it. delete and flagReply first show a confirmation dialog, and
 * only the positive button sends the request through ApiClient or WsApi, reporting the result
 * through the caller's callback or a toast. voteUp and voteDown have two forms: a no-argument form
 * that only changes the local score, and a Context form that sends the vote and unwraps the
 * Interaction response. setStatusView fills a row view's status area for incoming messages. Most
 * string getters turn null into an empty string, so UI code can use them without null checks.
 */
package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.squareup.picasso.Picasso;

/**
 * This class represents a content, aka message
 */
public class Reply {

    private static final String TAG = Reply.class.getCanonicalName();

    /**
     * Values expected in the type field; setType accepts any string.
     */
    public static final String TYPE_TXT = "TXT";
    public static final String TYPE_PIC = "PIC";

    /**
     * Values held by the vote field; a new Reply starts as NOTVOTED.
     */
    public static final int UPVOTED = 1;
    public static final int NOTVOTED = 0;
    public static final int DOWNVOTED = -1;

    /**
     * Id of this content
     */
    private String id = "";

    /**
     * The app id of this content
     */
    private String app_id = "";

    /**
     * The status of the content, shown for incoming messages
     */
    private int status = 0;

    /**
     * The id of the content to which this content replies to
     */
    private String parentid = "";

    /**
     * The message of this content
     */
    private String message = "";

    /**
     * The media of this content
     */
    private String media = "";

    /**
     * The ratio of the media
     */
    private double mediaratio = 1;

    /**
     * The type of content, can be TXT or PIC
     */
    private String type = "";

    /**
     * The channel type of this content, R for incoming messages
     */
    private String channel_type = "";

    /**
     * Indicates if this content is private
     */
    private boolean isprivate = false;

    /**
     * The number of replies
     */
    private int replies = 0;

    /**
     * The score of this content
     */
    private int score = 0;

    /**
     * The language of this content
     */
    private String language = "";

    /**
     * The color of this content
     */
    private String color = "";

    /**
     * The key of this content, used for voting, flagging and deleting
     */
    private String messagekey = "";

    /**
     * The time when this content was created
     */
    private String created = "";

    /**
     * Indicates how long the content should live
     */
    private String TTL = "";

    /**
     * The distance of this content
     */
    private String distance = "";

    /**
     * The vote which has been cast by this user
     */
    private int vote = Reply.NOTVOTED;

    // user info

    /**
     * The user ID of the creator of this content
     */
    private long user_id_from = 0;

    /**
     * The screenname of the creator of this content
     */
    private String user_from_screenname = "";

    /**
     * The anonymous id of the creator of this content
     */
    private int anonuid = 0;

    /**
     * Indicates if this content is owned by the user
     */
    private boolean owned = false;

    /**
     * The scopes of this content
     */
    private Scopes scopes;

    /**
     * Indicates if voting is enabled for this content
     */
    private boolean votingenabled = true;

    /**
     * Asks for confirmation, then sends app_id, channel and messagekey to ApiClient.deleteMessage,
     * which passes its result to the caller's callback. A null ctx does nothing and the callback
     * is never called. Choosing "no" only closes the dialog, so the callback is not called in that
     * case either.
     */
    public void delete(final Context ctx, final String channel, final RequestManager.VolleyCallback<String> callback) {

        if (ctx != null) {

            // ctx is cast to Activity, so passing an application or service Context throws
            // ClassCastException before any dialog appears.
            final AlertDialog dialog = DialogFactory.createDeleteDialog((Activity) ctx,
                    ctx.getString(R.string.yes),
                    ctx.getString(R.string.no),
                    ctx.getString(R.string.delete_message_title),
                    AppUtils.getPoliteText(ctx, R.string.polite_delete_message_text, R.string.delete_message_text),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            // The dialog is dismissed before the request starts, so it is already
                            // closed while the delete is in progress.
                            dialog.dismiss();
                            // The raw app_id and messagekey fields are sent here, not their
                            // getters, so a value set to null is passed through as null rather
                            // than an empty string.
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("app_id", app_id);
                            params.put("channel", channel);
                            params.put("messagekey", messagekey);
                            ApiClient.deleteMessage(ctx, params, callback);
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }

    }


    /**
     * Shows a yes/cancel dialog and, on yes, flags this content by its messagekey. The result is
     * reported only by a toast, with no callback to the caller. Nothing happens when ctx is null,
     * and ctx must be an Activity because of the cast.
     */
    public void flagReply(final Context ctx, final String reason) {

        if (ctx != null) {
            AlertDialog dialog = DialogFactory
                    .createYesNoDialogWithInput((Activity) ctx,
                            ctx.getString(R.string.yes),
                            ctx.getString(R.string.cancel),
                            ctx.getString(R.string.flag_message),
                            ctx.getString(R.string.notify_message),
                            new DialogFactory.DialogClickListener() {
                                @Override
                                public void onPositiveClick(AlertDialog dialog) {
                                    dialog.dismiss();
                                    // The reason sent is the caller's argument; nothing typed into
                                    // the dialog is read here.
                                    WsApi.flagMessage(ctx, messagekey, reason, new RequestManager.SimpleCallback<String>() {

                                        @Override
                                        public void onError(Throwable error) {
                                            ToastUtils.showToast(ctx, ctx.getString(R.string.flag_send_error), Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            if (response != null) {
                                                GntLog.debug(response);
                                            }
                                            // The OK toast shows only when the response is
                                            // non-null and does not contain "error". A null body
                                            // or any body with that substring shows the error
                                            // toast, just as onError does.
                                            ToastUtils.showToast(ctx,
                                                    response != null ? (!response.contains("error") ? ctx.getString(R.string.flag_send_ok) : ctx.getString(R.string.flag_send_error)) : ctx.getString(R.string.flag_send_error),
                                                    Toast.LENGTH_SHORT);

                                        }
                                    });

                                }

                                @Override
                                public void onNegativeClick(AlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
            // Guards against the dialog factory returning null, in which case nothing is shown.
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    public int getAnonUID() {
        return anonuid;
    }

    /**
     * This and the other string getters below return an empty string in place of null, because the
     * setters store whatever they are given.
     */
    public String getAppID() {
        return app_id == null ? "" : app_id;
    }

    public String getChannelType() {
        return channel_type == null ? "" : channel_type;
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

    public String getLanguage() {
        return language == null ? "" : language;
    }

    public String getMedia() {
        return media == null ? "" : media;
    }

    /**
     * Defaults to 1 when no ratio was set; the value is not checked, so zero or negative ratios
     * pass through.
     */
    public double getMediaRatio() {
        return mediaratio;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getMessageKey() {
        return messagekey == null ? "" : messagekey;
    }

    public String getParentID() {
        return parentid == null ? "" : parentid;
    }

    public int getReplies() {
        return replies;
    }

    /**
     * A null scopes field yields a new Scopes that is not stored, so changes made to it are lost
     * unless it is passed to setScopes.
     */
    public Scopes getScopes() {
        return scopes == null ? new Scopes() : scopes;
    }

    public int getScore() {
        return score;
    }

    /**
     * Returns the status field that setStatusView compares against the Message status constants.
     */
    public int getSttaus() {
        return status;
    }

    public String getTTL() {
        return TTL == null ? "" : TTL;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public long getUserIdFrom() {
        return user_id_from;
    }

    /**
     * Builds an image URL by appending user_id_from and ".jpg" to a fixed base, so a Reply with
     * the default user id 0 still gets a URL.
     */
    public String getUserImage() {
        return "https://avatars.example/" + user_id_from + ".jpg";
    }

    public String getUser_From_Screenname() {
        return user_from_screenname == null ? "" : user_from_screenname;
    }

    public int getVote() {
        return vote;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isPrivate() {
        return isprivate;
    }

    public boolean isVotingEnabled() {
        return votingenabled;
    }

    public void setAnonUID(int anonuid) {
        this.anonuid = anonuid;
    }

    public void setAppID(String app_id) {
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

    public void setIsPrivate(boolean isprivate) {
        this.isprivate = isprivate;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setMediaRatio(double ratio) {
        this.mediaratio = ratio;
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

    public void setParentID(String parentid) {
        this.parentid = parentid;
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
     * Updates the status badge inside a list row. It shows it only when channel_type is "R", and
     * then chooses text, icon and background from status. A null view does nothing, but
     * imageContainer and the three child views must exist, or the calls on them throw
     * NullPointerException.
     */
    public void setStatusView(View view, View imageContainer) {
        if (view != null) {
            View statusLayout = view.findViewById(R.id.status_layout);
            ImageView statusIcon = (ImageView) view.findViewById(R.id.status_icon);
            TextView statusText = (TextView) view.findViewById(R.id.status_text);
            // we only handle the incoming messages
            if (channel_type.equals("R")) {
                statusLayout.setVisibility(View.VISIBLE);
                // The alpha and icon visibility are reset first, so only the CLOSED branch leaves
                // the container dimmed and only ANSWERED shows the icon.
                imageContainer.setAlpha(1);
                statusIcon.setVisibility(View.GONE);
                switch (status) {
                    case Message.NEW:
                        statusText.setText(view.getContext().getString(R.string.status_new));
                        statusLayout.setBackground(ResourcesCompat.getDrawable(view.getResources(), android.R.drawable.ic_notification_overlay, null));
                        statusText.setVisibility(View.VISIBLE);
                        break;
                    case Message.UNREAD:
                        // UNREAD text gets a leading space, unlike the NEW text above.
                        statusText.setText(" " + view.getContext().getString(R.string.status_unread));
                        statusLayout.setBackground(ResourcesCompat.getDrawable(view.getResources(), android.R.drawable.ic_notification_overlay, null));
                        statusText.setVisibility(View.VISIBLE);
                        break;
                    case Message.ANSWERED:
                        statusLayout.setBackgroundColor(Color.TRANSPARENT);
                        statusIcon.setVisibility(View.VISIBLE);
                        // Picasso loads the check-mark drawable into the icon with no callback.
                        Picasso.get().load(R.drawable.icon_ok).into(statusIcon, null);
                        statusText.setVisibility(View.GONE);
                        break;
                    // CLOSED removes the row click listener and grays out the image at half alpha.
                    // It has no break, so it falls into default, which also hides the status
                    // layout.
                    case Message.CLOSED:
                        view.setOnClickListener(null);
                        imageContainer.setBackgroundColor(Color.GRAY);
                        imageContainer.setAlpha(0.5f);
                    default:
                        // Any status not listed, as well as CLOSED, hides the status area.
                        statusLayout.setVisibility(View.GONE);
                }
            } else {
                statusLayout.setVisibility(View.GONE);
            }

        }

    }

    public void setTTL(String TTL) {
        this.TTL = TTL;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserIdFrom(long user_id_from) {
        this.user_id_from = user_id_from;
    }

    public void setUser_From_Screenname(String user_from_screenname) {
        this.user_from_screenname = user_from_screenname;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public void setVotingEnabled(boolean votingenabled) {
        this.votingenabled = votingenabled;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a debug string from the raw fields, so null values print as "null" instead of the
        // getters' empty strings.
        return "Content{" +
                "id='" + id + '\'' +
                ", app_id='" + app_id + '\'' +
                ", parentid='" + parentid + '\'' +
                ", message='" + message + '\'' +
                ", media='" + media + '\'' +
                ", type='" + type + '\'' +
                ", type='" + type + '\'' +
                ", isprivate='" + isprivate + '\'' +
                ", replies='" + replies + '\'' +
                ", score='" + score + '\'' +
                ", language='" + language + '\'' +
                ", color='" + color + '\'' +
                ", messagekey='" + messagekey + '\'' +
                ", created='" + created + '\'' +
                ", TTL='" + TTL + '\'' +
                ", distance='" + distance + '\'' +
                ", vote='" + vote + '\'' +
                ", user_from_screenname='" + user_from_screenname + '\'' +
                ", anonuid='" + anonuid + '\'' +
                ", owned='" + owned + '\'' +
                ", scopes='" + scopes + '\'' +
                ", votingenabled='" + votingenabled + '\'' +
                '}';
    }

    /**
     * Only lowers the local score by one, with no network call; the score can go below zero.
     */
    public void voteDown() {
        --score;
    }

    /**
     * Sends a down-vote for messagekey and reports through the callback. It does not change score
     * or vote, so callers update those themselves, for example with voteDown().
     */
    public void voteDown(Context ctx, final WsApi.InteractionCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("object_id", messagekey);


        WsApi.voteDown(ctx, params, messagekey, new RequestManager.SimpleCallback<Interaction>() {
            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Interaction response) {
                // A response whose getError() is non-null is treated as a failure and reported as
                // a plain Throwable with no message. The response must be non-null, because
                // getError is called on it directly.
                if (response.getError() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Only raises the local score by one, with no network call.
     */
    public void voteUp() {
        ++score;
    }

    /**
     * Same flow as the Context form of voteDown, but through WsApi.voteUp; the local score and
     * vote stay unchanged.
     */
    public void voteUp(Context ctx, final WsApi.InteractionCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("object_id", messagekey);


        WsApi.voteUp(ctx, params, messagekey, new RequestManager.SimpleCallback<Interaction>() {
            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Interaction response) {
                // A null getError() means success and the Interaction is passed on. Any error
                // value becomes a message-less Throwable, so the server's error detail does not
                // reach the callback.
                if (response.getError() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Throwable());
                }
            }
        });
    }
}
