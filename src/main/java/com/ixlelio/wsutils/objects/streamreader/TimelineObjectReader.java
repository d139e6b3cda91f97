/*
 * Reads a TimelineObject with a string "type" and an "object" member that is parsed as a Post and
 * stored as a JSON tree. The object is first buffered as a JsonElement, turned back into text and
 * read by PostReader.readPost on a separate JsonReader, then the resulting Post is converted with
 * Gson.toJsonTree.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;

import java.io.IOException;
import java.io.StringReader;

@Deprecated
public class TimelineObjectReader {
    private static final String TAG = TimelineObjectReader.class.getSimpleName();

    public static TimelineObject readTimelineObject(JsonReader reader) throws IOException {
        TimelineObject timelineObject = new TimelineObject();

        reader.beginObject(); // read opening bracket

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "type":
                    if (reader.peek() == JsonToken.STRING) {
                        timelineObject.setType(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "object":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        // Buffering consumes the whole object from the outer reader, so a failure
                        // inside readPost leaves the outer reader correctly positioned; the
                        // exception is printed, the object stays unset and parsing continues with
                        // the next key.
                        JsonElement element = new Gson().fromJson(reader, JsonElement.class);
                        try {
                            Post post = PostReader.readPost(new JsonReader(new StringReader(element.toString())));

                            // serialize the post back into a JSON object
                            timelineObject.setObject(new Gson().toJsonTree(post).getAsJsonObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject(); // read closing bracket

        return timelineObject;
    }
}
