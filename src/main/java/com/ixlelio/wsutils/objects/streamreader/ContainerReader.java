/*
 * Streams one JSON object from a Gson JsonReader into a Container, key by key, in whatever order
 * the keys arrive. Each value's token type is checked with peek before it is read, so a value of
 * the wrong type or an unknown key is skipped and that field is left unset instead of failing the
 * parse. Nested values go to other readers (remote settings, scopes, posts, timeline objects), and
 * paging goes to a private helper that builds a map. The reader must sit at the start of an
 * object, and it is left just past that object's closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.streamreader.remotesettings.RemoteSettingsReader;

import java.io.IOException;
import java.util.HashMap;

/**
 * Helper class for parsing JSON into a {@link com.ixlelio.wsutils.objects.Container}'s object.
 */

public class ContainerReader {

    private static final String TAG = ContainerReader.class.getName();

    /**
     * The next token must be BEGIN_OBJECT, or beginObject throws IllegalStateException. Keys that
     * are absent leave the Container's defaults, and a repeated key calls its setter again, so the
     * last value wins.
     */
    public static Container readContainer(JsonReader reader) throws IOException {
        Container container = new Container();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // The type check stops Gson from coercing other types: "id": 42 peeks as
                    // NUMBER, so it is skipped and the id stays unset rather than becoming "42".
                    if (reader.peek() == JsonToken.STRING)
                        container.setId(reader.nextString());
                    else
                        reader.skipValue();
                    break;
                case "board_id":
                    // A quoted "7" peeks as STRING and is skipped. A number that does not fit an
                    // int, such as 1.5 or 3000000000, passes the check, but nextInt then throws
                    // NumberFormatException.
                    if (reader.peek() == JsonToken.NUMBER) {
                        container.setBoardId(reader.nextInt());
                    } else
                        reader.skipValue();
                    break;
                case "title":
                    if (reader.peek() == JsonToken.STRING)
                        container.setTitle(reader.nextString());
                    else
                        reader.skipValue();
                    break;
                case "icon":
                    if (reader.peek() == JsonToken.STRING)
                        container.setIcon(reader.nextString());
                    else
                        reader.skipValue();
                    break;
                case "subscriptionkey":
                    if (reader.peek() == JsonToken.STRING)
                        container.setSubscriptionKey(reader.nextString());
                    else
                        reader.skipValue();
                    break;
                case "restriction":
                    if (reader.peek() == JsonToken.STRING)
                        container.setRestriction(reader.nextString());
                    else
                        reader.skipValue();
                    break;
                case "roleread":
                    if (reader.peek() == JsonToken.NUMBER)
                        container.setRoleRead(reader.nextInt());
                    else
                        reader.skipValue();
                    break;
                case "rolewrite":
                    if (reader.peek() == JsonToken.NUMBER)
                        container.setRoleWrite(reader.nextInt());
                    else
                        reader.skipValue();
                    break;
                case "rolemodify":
                    if (reader.peek() == JsonToken.NUMBER)
                        container.setRoleModify(reader.nextInt());
                    else
                        reader.skipValue();
                    break;
                case "roledelete":
                    if (reader.peek() == JsonToken.NUMBER)
                        container.setRoleDelete(reader.nextInt());
                    else
                        reader.skipValue();
                    break;
                case "roleinvite":
                    if (reader.peek() == JsonToken.NUMBER)
                        container.setRoleInvite(reader.nextInt());
                    else
                        reader.skipValue();
                    break;
                case "settings":
                    // Only an object is handed on, so a null or array value here is skipped and
                    // settings stay unset.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        container.setSettings(RemoteSettingsReader.readRemoteSettings(reader));
                    else
                        reader.skipValue();
                    break;
                case "scopes":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        container.setScopes(ScopesReader.readScopes(reader));
                    else
                        reader.skipValue();
                    break;
                case "posts":
                    // Posts and objects must be arrays; any other token, including null, is
                    // skipped whole.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        container.setPosts(PostsReader.readPosts(reader));
                    else
                        reader.skipValue();
                    break;
                case "objects":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY)
                        container.setObjects(TimelineObjectsListReader.readTimelineObjectsList(reader));
                    else
                        reader.skipValue();
                    break;
                case "paging":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        container.setPaging(readPaging(reader));
                    else
                        reader.skipValue();
                    break;
                // skipValue consumes the entire value, nested objects and arrays included, so the
                // loop stays aligned on the next name.
                default:
                    reader.skipValue();
            }
        }
        // Consuming the closing brace here lets a caller reading an array move straight to the
        // next element.
        reader.endObject();
        return container;
    }

    /**
     * Builds a map with at most two keys, "since" and "before", each filled only when its value is
     * a string. The result is an empty map when neither key is present, and a repeated key
     * overwrites the earlier value.
     */
    private static HashMap<String, String> readPaging(JsonReader reader) throws IOException {
        HashMap<String, String> paging = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "since":
                    if (reader.peek() == JsonToken.STRING)
                        paging.put("since", reader.nextString());
                    else
                        reader.skipValue();
                    break;
                case "before":
                    if (reader.peek() == JsonToken.STRING)
                        paging.put("before", reader.nextString());
                    else
                        reader.skipValue();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return paging;
    }
}
