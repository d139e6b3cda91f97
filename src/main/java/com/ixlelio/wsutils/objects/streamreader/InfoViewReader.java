/*
 * Reads an object whose "infoview" key holds an array of sponsors into an InfoView. Each array
 * element is handed to SponsorReader, and all other keys are skipped.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Sponsor;

import java.io.IOException;
import java.util.ArrayList;

public class InfoViewReader {

    private static final String TAG = InfoViewReader.class.getSimpleName();

    /**
     * Expects the reader at an array start. An empty array yields an empty list rather than null,
     * and elements are kept in stream order.
     */
    private static ArrayList<Sponsor> readSponsors(JsonReader jsonReader) throws IOException {
        ArrayList<Sponsor> sponsors = new ArrayList<>();
        jsonReader.beginArray();

        while (jsonReader.hasNext()){
            Sponsor sponsor = SponsorReader.readSponsor(jsonReader);
            sponsors.add(sponsor);
        }

        jsonReader.endArray();
        return sponsors;
    }


	public static InfoView readInfoView(JsonReader jsonReader) throws IOException {

        InfoView infoView = new InfoView();


        jsonReader.beginObject();

        while (jsonReader.hasNext()){
            String key = jsonReader.nextName();
            switch (key){
                case "infoview":
                    // Anything other than an array under this key, including null, is skipped, and
                    // setSponsors is not called.
                    if(jsonReader.peek() != JsonToken.BEGIN_ARRAY){
                        jsonReader.skipValue();
                        break;
                    }
                    infoView.setSponsors(readSponsors(jsonReader));
                    break;
                default:
                    jsonReader.skipValue();
            }
        }

        jsonReader.endObject();

		return infoView;
	}

}
