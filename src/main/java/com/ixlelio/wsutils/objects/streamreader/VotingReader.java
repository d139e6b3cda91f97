/*
 * Builds a Voting from a JSON object. "id" and "count" accept either a JSON number or a numeric
 * string, "enabled" accepts only a boolean and "voted" only a number; other keys and mismatched
 * types are skipped.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Voting;

import java.io.IOException;

public class VotingReader {
    private static final String TAG = VotingReader.class.getSimpleName();

    public static Voting readVoting(JsonReader reader) throws IOException {
        Voting voting = new Voting();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    if (reader.peek() == JsonToken.NUMBER) {
                        // Both forms give the same int: 12 and "12" each set id to 12. A string
                        // Integer.parseInt rejects, such as "12a", throws NumberFormatException
                        // out of readVoting, and a number with a fraction such as 12.5 or outside
                        // int range makes nextInt throw likewise.
                        voting.setId(reader.nextInt());
                    } else if (reader.peek() == JsonToken.STRING) {
                        voting.setId(Integer.parseInt(reader.nextString()));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "enabled":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        voting.setEnabled(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "count":
                    if (reader.peek() == JsonToken.NUMBER) {
                        voting.setCount(reader.nextInt());
                    } else if (reader.peek() == JsonToken.STRING) {
                        voting.setCount(Integer.parseInt(reader.nextString()));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "voted":
                    // Unlike id and count, a quoted "1" is skipped here because only NUMBER tokens
                    // are read.
                    if (reader.peek() == JsonToken.NUMBER) {
                        voting.setVoted(reader.nextInt());
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return voting;
    }
}
