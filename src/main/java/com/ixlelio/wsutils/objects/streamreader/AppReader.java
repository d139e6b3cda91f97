/*
 * Builds an App from one JSON object on a Gson streaming reader, copying each known key into its
 * setter and skipping everything else. The reader must sit just before the object's opening brace.
 * On return it sits just past the closing brace, so list readers such as AppsReader can call
 * readApp once per array element. Each value is checked with peek before it is consumed. A value
 * of the wrong JSON type, null included, is skipped, and that App field keeps whatever the App
 * constructor gave it.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.App;

import java.io.IOException;

public class AppReader {
    private static final String TAG = AppReader.class.getSimpleName();

    /**
     * The reader throws IllegalStateException if the next token is not an object start. Keys must
     * match exactly and case-sensitively: "isFollowing" is camel case while its neighbours use
     * snake case or run-together lower case, and any other spelling falls to the default branch.
     * If a key repeats, its setter runs again and the last valid value wins.
     */
    public static App readApp(JsonReader reader) throws IOException {
        App app = new App();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // Only a JSON number is accepted, so a quoted "42" is skipped rather than
                    // parsed. nextInt throws NumberFormatException for a number with a fraction or
                    // one outside int range, such as 3000000000, and that aborts the whole read.
                    if (reader.peek() == JsonToken.NUMBER) app.setId(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "display_name":
                    if (reader.peek() == JsonToken.STRING)
                        app.setDisplayName(reader.nextString());
                    else reader.skipValue();
                    break;
                case "display_subtitle":
                    if (reader.peek() == JsonToken.STRING)
                        app.setDisplaySubtitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "display_description":
                    if (reader.peek() == JsonToken.STRING)
                        app.setDisplayDescription(reader.nextString());
                    else reader.skipValue();
                    break;
                case "appicon":
                    if (reader.peek() == JsonToken.STRING) app.setAppIcon(reader.nextString());
                    else reader.skipValue();
                    break;
                case "appimage":
                    if (reader.peek() == JsonToken.STRING) app.setAppImage(reader.nextString());
                    else reader.skipValue();
                    break;
                case "vanity":
                    if (reader.peek() == JsonToken.STRING) app.setVanity(reader.nextString());
                    else reader.skipValue();
                    break;
                case "type":
                    if (reader.peek() == JsonToken.STRING) app.setType(reader.nextString());
                    else reader.skipValue();
                    break;
                case "maincolor":
                    if (reader.peek() == JsonToken.STRING) app.setMainColor(reader.nextString());
                    else reader.skipValue();
                    break;
                case "subscribed":
                    // Booleans must be a literal true or false. A string "true" or a 1 is skipped,
                    // and the flag keeps its default.
                    if (reader.peek() == JsonToken.BOOLEAN) app.setSubscribed(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "isFollowing":
                    if (reader.peek() == JsonToken.BOOLEAN) app.setFollowing(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "num_follows":
                    if (reader.peek() == JsonToken.NUMBER) app.setNum_follows(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "parent_app_id":
                    if (reader.peek() == JsonToken.NUMBER)
                        app.setParentAppId(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "rootcontent_id":
                    if (reader.peek() == JsonToken.NUMBER)
                        app.setRootContentId(reader.nextInt());
                    else reader.skipValue();
                    break;
                case "invite_app":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        app.setIsInviteApp(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "invite_only":
                    if (reader.peek() == JsonToken.BOOLEAN)
                        app.setIsInviteOnly(reader.nextBoolean());
                    else reader.skipValue();
                    break;
                case "invite_role":
                    if (reader.peek() == JsonToken.STRING)
                        app.setInviteRole(reader.nextString());
                    else reader.skipValue();
                    break;
                case "subscriptionkey":
                    if (reader.peek() == JsonToken.STRING)
                        app.setSubscriptionKey(reader.nextString());
                    else reader.skipValue();
                    break;
                case "title":
                    if (reader.peek() == JsonToken.STRING) app.setTitle(reader.nextString());
                    else reader.skipValue();
                    break;
                case "invitationcode":
                    if (reader.peek() == JsonToken.STRING)
                        app.setInvitationCode(reader.nextString());
                    else reader.skipValue();
                    break;
                // skipValue consumes the whole value, nested objects and arrays included, so an
                // unknown key never puts the reader out of step.
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace; without it the caller would see END_OBJECT instead of the
        // next sibling.
        reader.endObject();
        return app;
    }
}
