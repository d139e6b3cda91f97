/*
 * Builds a Sponsor from one JSON object by streaming its members through a Gson JsonReader,
 * setting a field for each recognised key whose value has the expected token type. Any other key
 * is skipped, and so is any recognised key whose value has a different type (including JSON null),
 * so the matching Sponsor field keeps whatever a new Sponsor holds. The nested "wspage" object is
 * handed to MenuReader.readMenu, which continues on the same reader. The reader must sit on the
 * object's opening brace on entry and is left just past its closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Sponsor;
import com.ixlelio.wsutils.objects.streamreader.settings.MenuReader;

import java.io.IOException;

public class SponsorReader {
    private static final String TAG = SponsorReader.class.getSimpleName();

    /**
     * Callers are expected to have peeked BEGIN_OBJECT, otherwise beginObject throws
     * IllegalStateException before anything is read. Keys are matched case-sensitively by the
     * string switch. A repeated key calls its setter again, so {"id":"a","id":"b"} yields id "b",
     * while {"id":"a","id":7} keeps "a" because the 7 is skipped.
     */
    public static Sponsor readSponsor(JsonReader reader) throws IOException {
        Sponsor sponsor = new Sponsor();

        reader.beginObject(); // read opening bracket

        // Each pass reads one name and exactly one value, through a next* call, readMenu or
        // skipValue; leaving a value unread would make the following nextName throw
        // IllegalStateException.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // The id is taken only as a JSON string; a numeric id such as 42 is skipped
                    // rather than converted.
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setId(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "adkey":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setAdKey(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "type":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setType(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "from_display_name":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setFromDisplayName(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "user_id":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setUserId(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "root_content_id":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setRootContentId(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "content":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setContent(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "content_url":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setContentUrl(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "calltoaction":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setCallToAction(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "redirect_url_display":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setRedirectUrlDisplay(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "content_title":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setContentTitle(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "description":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setDescription(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // Only an object value reaches readMenu, and it must consume that object through
                // its closing brace so this loop resumes at the next key.
                case "wspage":
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        sponsor.setWSPage(MenuReader.readMenu(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "locale":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setLocale(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // Both "sponsoredflag" and "sponsored" accept only JSON booleans; a quoted "true"
                // or a number 1 is skipped and leaves the default.
                case "sponsoredflag":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        sponsor.setSponsoredFlag(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // The creation value is stored as received text; no date parsing happens here.
                case "created":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setCreated(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "origin":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setOrigin(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "sponsored":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        sponsor.setSponsored(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "origin_user_full_name":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setOriginUserFullName(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "user_screenname":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setUserScreenName(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "origin_user_image":
                    if (reader.peek() == JsonToken.STRING) {
                        sponsor.setOriginUserImage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // skipValue discards the whole value, including nested arrays or objects, so extra
                // fields in the payload do not disturb parsing.
                default:
                    reader.skipValue();
                    break;
            }
        }

        // Succeeds because hasNext returned false, meaning every member has been consumed.
        reader.endObject(); // read closing bracket

        return sponsor;
    }
}
