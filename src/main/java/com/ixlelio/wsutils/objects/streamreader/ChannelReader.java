/*
 * Builds a Channel from one JSON object on a Gson streaming reader. Scalar keys are read only when
 * peek shows the expected type, and mismatched or null values are skipped so the field keeps its
 * constructor default. Nested values are delegated: the messages and colors arrays go to
 * MessagesReader and ColorsReader, and the settings and scopes objects go to RemoteSettingsReader
 * and ScopesReader, each only after peek confirms the array or object start. ChannelListReader
 * calls this per array element, so the reader enters at an object start and leaves just past its
 * end.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.streamreader.remotesettings.RemoteSettingsReader;

import java.io.IOException;

public class ChannelReader {
    private static final String TAG = ChannelReader.class.getName();

    /**
     * The reader throws IllegalStateException when the current token is not an object start, for
     * example when the array element is null.
     */
    public static Channel readChannel(JsonReader reader) throws IOException {
        Channel channel = new Channel();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "parentchannelid":
                    if (reader.peek() == JsonToken.STRING)
                        channel.setParentChannelID(reader.nextString());
                    else reader.skipValue();
                    break;
                case "id":
                    // Channel ids are strings here, so a numeric id such as 5 is skipped. A
                    // repeated key calls the setter again, and the last string value wins.
                    if (reader.peek() == JsonToken.STRING) channel.setId(reader.nextString());
                    else reader.skipValue();
                    break;
                case "app_id":
                    if (reader.peek() == JsonToken.STRING) channel.setAppID(reader.nextString());
                    else reader.skipValue();
                    break;
                case "channel":
                    if (reader.peek() == JsonToken.STRING) channel.setChannel(reader.nextString());
                    else reader.skipValue();
                    break;
                case "title":
                    if (reader.peek() == JsonToken.STRING) channel.setTitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "subtitle":
                    if (reader.peek() == JsonToken.STRING)
                        channel.setSubTitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "description":
                    if (reader.peek() == JsonToken.STRING)
                        channel.setDescription(reader.nextString());
                    else reader.skipValue();
                    break;
                case "type":
                    if (reader.peek() == JsonToken.STRING) channel.setType(reader.nextString());
                    else reader.skipValue();
                    break;
                case "active":
                    if (reader.peek() == JsonToken.BOOLEAN) channel.setActive(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "location":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        channel.setLocation(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "termsid":
                    if (reader.peek() == JsonToken.STRING) channel.setTermsId(reader.nextString());
                    else reader.skipValue();
                    break;
                case "messages":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        channel.setObjects(MessagesReader.readMessages(reader));
                    else reader.skipValue();
                    break;
                case "notificationstatus":
                    // notificationstatus must be a JSON number that fits in an int. A fractional
                    // or out-of-range value makes nextInt throw NumberFormatException, which ends
                    // the whole read.
                    if (reader.peek() == JsonToken.NUMBER)
                        channel.setNotificationstatus(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "colors":
                    // Channel colors go to ColorsReader, not to the private list reader that
                    // ChannelsReader uses for its own colors key.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        channel.setColor(ColorsReader.readColors(reader));
                    else reader.skipValue();
                    break;
                case "currentMessageKey":
                    if (reader.peek() == JsonToken.STRING)
                        channel.setCurrentMessageKey(reader.nextString());
                    else reader.skipValue();
                    break;
                case "settings":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        channel.setSettings(RemoteSettingsReader.readRemoteSettings(reader));
                    else reader.skipValue();
                    break;
                case "scopes":
                    // Channel scopes use ScopesReader, while board scopes use BoardScopesReader.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        channel.setScopes(ScopesReader.readScopes(reader));
                    else reader.skipValue();
                    break;
                case "invitationcode":
                    if (reader.peek() == JsonToken.STRING)
                        channel.setInvitationCode(reader.nextString());
                    else reader.skipValue();
                    break;
                default:
                    // Unknown keys are consumed whole, nested content included, which keeps the
                    // reader aligned on the next key.
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so the enclosing loop sees the next element or the end of the
        // array.
        reader.endObject();
        return channel;
    }
}
