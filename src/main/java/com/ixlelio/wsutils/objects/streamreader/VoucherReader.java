/*
 * Builds a Voucher from one JSON object streamed through a Gson JsonReader, setting a field for
 * each known key whose value has the expected token type: strings for text, dates and links,
 * numbers for "app_id" and "user_id", booleans for the four flags, and an object for
 * "relatedcontent". The nested object is read by readRelatedContent into a Voucher.RelatedContent
 * holding an int id and a string type. Mismatched types, JSON null and unknown keys are skipped,
 * so the field stays at its default. Both methods expect the reader at an opening brace and leave
 * it after the matching closing brace.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Voucher;

import java.io.IOException;

public class VoucherReader {
    /**
     * Reached only from the "relatedcontent" case. RelatedContent is created through a Voucher
     * instance with v.new, as Java requires for a non-static inner class; that temporary Voucher
     * is not the one being read, so the returned object's enclosing instance is a separate
     * Voucher.
     */
    private static Voucher.RelatedContent readRelatedContent(JsonReader reader) throws IOException {
        Voucher v = new Voucher();
        Voucher.RelatedContent relatedContent = v.new RelatedContent();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    // The id must be a JSON number that fits an int; a quoted "7" is skipped and
                    // 7.5 makes nextInt throw NumberFormatException.
                    if (reader.peek() == JsonToken.NUMBER) {
                        relatedContent.setId(reader.nextInt());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "type":
                    if (reader.peek() == JsonToken.STRING) {
                        relatedContent.setType(reader.nextString());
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

        return relatedContent;
    }

    /**
     * A repeated key calls its setter again, so the last well-typed value wins:
     * {"title":"A","title":"B"} gives "B", while {"title":"A","title":null} keeps "A". Every
     * branch consumes exactly one value so the next nextName lands on a name.
     */
    public static Voucher readVoucher(JsonReader reader) throws IOException {
        Voucher voucher = new Voucher();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "publicid":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setPublicId(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "app_id":
                    // Read with nextInt, so a number beyond int range such as 3000000000 throws
                    // NumberFormatException and aborts the whole voucher; a quoted id is skipped.
                    if (reader.peek() == JsonToken.NUMBER) {
                        voucher.setAppId(reader.nextInt());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "title":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setTitle(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "description":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setDescription(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "shortdescription":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setShortDescription(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "displaytype":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setDisplayType(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "redeemtype":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setRedeemType(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "user_id":
                    if (reader.peek() == JsonToken.NUMBER) {
                        voucher.setUserId(reader.nextInt());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "image":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setImage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "previewimage":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setPreviewImage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "brandimage":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setBrandImage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "relatedcontent":
                    // The reader is passed on at BEGIN_OBJECT; readRelatedContent consumes through
                    // its endObject so this loop resumes at the next key.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        voucher.setRelatedContent(VoucherReader.readRelatedContent(reader));
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "code":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setCode(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "url":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setUrl(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // Start and end values are stored as received text; no date parsing happens here,
                // so the format is whatever the payload sends.
                case "startdate":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setStartDate(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "endtime":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setEndTime(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "countdown":
                    // The flags accept only JSON booleans; a quoted "true" or a number 1 is
                    // skipped and leaves the flag at its default.
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        voucher.setCountDown(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "loginrequired":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        voucher.setLoginRequired(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "detail":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        voucher.setDetail(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "redeemed":
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        voucher.setRedeemed(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "created":
                    if (reader.peek() == JsonToken.STRING) {
                        voucher.setCreated(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    break;
                // Unknown keys, including nested arrays or objects, are skipped whole by
                // skipValue.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return voucher;
    }
}
