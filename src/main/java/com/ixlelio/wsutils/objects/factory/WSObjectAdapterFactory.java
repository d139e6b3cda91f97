/*
 * Supplies Gson with custom adapters for sixteen model types. When Gson asks for an adapter,
 * create matches the requested raw type and, for a known type, wraps the adapter Gson would
 * otherwise choose inside the matching object adapter, which is returned in its place. For every
 * other type it returns null, so Gson moves on to its remaining factories. A field of one of these
 * types inside another object also resolves through this factory, provided the outer adapter looks
 * up its field adapters through the same Gson instance.
 */
package com.ixlelio.wsutils.objects.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Channels;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Invitations;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.objects.Weather;
import com.ixlelio.wsutils.objects.factory.objectadapter.BoardObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.BoardsListObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.ChannelListObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.ChannelObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.ContainerObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.ContentObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.InfoviewObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.InvitationsObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.MessageRepliesObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.PointsObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.PostsListObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.UserObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.VoucherListObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.VoucherObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.WSSettingsObjectAdapter;
import com.ixlelio.wsutils.objects.factory.objectadapter.WeatherObjectAdapter;

public class WSObjectAdapterFactory implements TypeAdapterFactory {

    private static final String TAG = WSObjectAdapterFactory.class.getCanonicalName();

    /**
     * Gson normally caches the returned adapter per type, so this runs once per type for a given
     * Gson instance rather than on every parse.
     */
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Assigned only inside a matched branch, so an unmatched type triggers no delegate lookup
        // at all.
        TypeAdapter<T> delegate;
        // Exact class match with ==: a subclass of Channel, or a generic type such as a list of
        // channels whose raw type is the list, passes every branch and falls through to null.
        if (typeToken.getRawType() == Channel.class) {
            // getDelegateAdapter skips this factory and returns the next adapter in line for the
            // type; asking gson.getAdapter here instead would lead back to this factory's own
            // wrapper and loop.
            delegate = gson.getDelegateAdapter(this, typeToken);
            // The unchecked casts match because the raw type was just compared; the wrapper
            // receives the delegate it can fall back on.
            return (TypeAdapter<T>) new ChannelObjectAdapter((TypeAdapter<Channel>) delegate);
        } else if (typeToken.getRawType() == BoardsList.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new BoardsListObjectAdapter((TypeAdapter<BoardsList>) delegate);
        } else if (typeToken.getRawType() == User.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new UserObjectAdapter((TypeAdapter<User>) delegate);
        } else if (typeToken.getRawType() == Voucher.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new VoucherObjectAdapter((TypeAdapter<Voucher>) delegate);
        } else if (typeToken.getRawType() == Vouchers.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new VoucherListObjectAdapter((TypeAdapter<Vouchers>) delegate);
        } else if (typeToken.getRawType() == PostsList.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new PostsListObjectAdapter((TypeAdapter<PostsList>) delegate);
        } else if (typeToken.getRawType() == MessageReplies.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new MessageRepliesObjectAdapter((TypeAdapter<MessageReplies>) delegate);
        } else if (typeToken.getRawType() == Channels.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new ChannelListObjectAdapter((TypeAdapter<Channels>) delegate);
        } else if (typeToken.getRawType() == Content.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new ContentObjectAdapter((TypeAdapter<Content>) delegate);
        } else if (typeToken.getRawType() == Board.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new BoardObjectAdapter((TypeAdapter<Board>) delegate);
        } else if (typeToken.getRawType() == Container.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new ContainerObjectAdapter((TypeAdapter<Container>) delegate);
        } else if (typeToken.getRawType() == Invitations.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new InvitationsObjectAdapter((TypeAdapter<Invitations>) delegate);
        } else if (typeToken.getRawType() == AppSettings.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new WSSettingsObjectAdapter((TypeAdapter<AppSettings>) delegate);
        } else if (typeToken.getRawType() == InfoView.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new InfoviewObjectAdapter((TypeAdapter<InfoView>) delegate);
        } else if (typeToken.getRawType() == Weather.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new WeatherObjectAdapter((TypeAdapter<Weather>) delegate);
        } else if (typeToken.getRawType() == Points.class) {
            delegate = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new PointsObjectAdapter((TypeAdapter<Points>) delegate);
        } else {
            // Returning null is Gson's signal that this factory does not handle the type, leaving
            // it to later factories and the built-in adapters; a new type is added as another
            // branch above, and branch order does not matter because every test is an exact match.
            return null;
        }
    }
}
