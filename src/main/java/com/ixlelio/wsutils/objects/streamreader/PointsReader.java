/*
 * Reads a wrapper object whose "points" key holds a points object, and copies that object's fields
 * into one Points instance. readPoints owns the instance it creates. readPoint fills a
 * caller-supplied instance in place and hands that same instance back. Unknown keys and values of
 * the wrong JSON type are skipped.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Points;

import java.io.IOException;

public class PointsReader {

    private static final  String TAG = PointsReader.class.getName();

    /**
     * Writes only the fields that are present and correctly typed in the JSON; the passed Points
     * keeps its previous values for the rest. The return value is the argument itself.
     */
    public static Points readPoint(JsonReader jsonReader, Points points) throws IOException {

        jsonReader.beginObject();

        while (jsonReader.hasNext()){
            String key = jsonReader.nextName();
            switch (key){
                case "app":
                    // app and interaction use nextInt, so a fractional or out-of-range number
                    // throws NumberFormatException instead of being skipped.
                    if(jsonReader.peek() != JsonToken.NUMBER){
                        jsonReader.skipValue();
                        break;
                    }
                    points.setApp(jsonReader.nextInt());
                    break;
                case "type":
                    if(jsonReader.peek() != JsonToken.STRING){
                        jsonReader.skipValue();
                        break;
                    }
                    points.setType(jsonReader.nextString());
                    break;
                case "target_virtual_user_key":
                    if(jsonReader.peek() != JsonToken.STRING){
                        jsonReader.skipValue();
                        break;
                    }
                    points.setTarget_virtual_user_key(jsonReader.nextString());
                    break;
                case "target_access_token":
                    if(jsonReader.peek() != JsonToken.STRING){
                        jsonReader.skipValue();
                        break;
                    }
                    points.setTarget_access_token(jsonReader.nextString());
                    break;
                case "content_id":
                    if(jsonReader.peek() != JsonToken.STRING){
                        jsonReader.skipValue();
                        break;
                    }
                    points.setContent_id(jsonReader.nextString());
                    break;
                case "interaction":
                    if(jsonReader.peek() != JsonToken.NUMBER){
                        jsonReader.skipValue();
                        break;
                    }
                    points.setInteraction(jsonReader.nextInt());
                    break;
                default:

                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        return points;
    }


    public static  Points readPoints(JsonReader jsonReader) throws IOException {
        // Because readPoint fills this one instance, a payload with "points" twice merges the two
        // objects. For example, {"points":{"app":1,"type":"a"},"points":{"app":2}} ends with app 2
        // and type "a".
        Points savedPoints = new Points();

        jsonReader.beginObject();

        while (jsonReader.hasNext()){
            String key = jsonReader.nextName();
            switch (key){
                case "points":
                    // A null or array under "points" is skipped, and the method returns a Points
                    // with nothing set by this reader.
                    if(jsonReader.peek() != JsonToken.BEGIN_OBJECT){
                        jsonReader.skipValue();
                        break;
                    }
                    // fills savedPoints in place
                    readPoint(jsonReader, savedPoints);
                    break;
                default:
                    jsonReader.skipValue();

            }

        }
        jsonReader.endObject();

        return savedPoints;
    }

}
