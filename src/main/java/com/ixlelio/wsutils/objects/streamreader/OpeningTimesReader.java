/*
 * Reads opening times from an object whose "next" key holds an array of objects, each carrying a
 * date, a start time and an end time as strings. Control passes from readOpeningTimes to
 * readNextList to readNext. Each level consumes exactly its own braces or brackets, so the outer
 * loop resumes at the right token.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Next;
import com.ixlelio.wsutils.objects.OpeningTimes;

import java.io.IOException;
import java.util.ArrayList;

public class OpeningTimesReader {

    private static final String TAG = OpeningTimesReader.class.getSimpleName();


    /**
     * Reads one array element, which must be an object. A null or string inside the "next" array
     * makes beginObject throw IllegalStateException and aborts the whole read.
     */
    private static Next readNext(JsonReader jsonReader) throws IOException {

        Next next = new Next();

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            switch (key) {
                case "date":
                    // Dates and times are kept as the raw JSON strings; no parsing or validation
                    // happens here.
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    next.setDate(jsonReader.nextString());
                    break;
                case "starttime":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    next.setStartTime(jsonReader.nextString());
                    break;
                case "endtime":
                    if (jsonReader.peek() != JsonToken.STRING) {
                        jsonReader.skipValue();
                        break;
                    }
                    next.setEndTime(jsonReader.nextString());
                    break;
                default:
                    jsonReader.skipValue();
            }
        }

        jsonReader.endObject();

        return next;

    }

    /**
     * Array order is preserved. An empty array gives an empty list, which is still passed to
     * setNext.
     */
    private static ArrayList<Next> readNextList(JsonReader jsonReader) throws IOException {
        ArrayList<Next> nextList = new ArrayList<>();

        jsonReader.beginArray();

        while (jsonReader.hasNext()){
            Next next = readNext(jsonReader);
            nextList.add(next);
        }

        jsonReader.endArray();

        return nextList;
    }


    public static OpeningTimes readOpeningTimes(JsonReader jsonReader) throws IOException {

        OpeningTimes openingtimes = new OpeningTimes();

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            switch (key){
                case "next":
                    // A null or non-array "next" is skipped, so setNext is never called and that
                    // field stays as the new OpeningTimes left it.
                    if(jsonReader.peek() != JsonToken.BEGIN_ARRAY){
                        jsonReader.skipValue();
                        break;
                    }
                    openingtimes.setNext(readNextList(jsonReader));
                    break;
                default:
                    jsonReader.skipValue();
            }
        }

        jsonReader.endObject();


        return openingtimes;
    }


}
