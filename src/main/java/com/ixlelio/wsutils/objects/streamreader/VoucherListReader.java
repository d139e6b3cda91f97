/*
 * Reads a Vouchers wrapper whose "vouchers" member is an array of voucher objects; readVouchers
 * walks the wrapper and hands the array to readVoucherList, which calls VoucherReader.readVoucher
 * for each object element.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;

import java.io.IOException;
import java.util.ArrayList;

public class VoucherListReader {
    private static final String TAG = VoucherListReader.class.getSimpleName();

    private static ArrayList<Voucher> readVoucherList(JsonReader reader) throws IOException {
        ArrayList<Voucher> vouchers = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            // Non-object elements are dropped, so [{...}, null, 3] gives a one-element list, and
            // an empty array gives an empty list.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                vouchers.add(VoucherReader.readVoucher(reader));
            } else {
                /* Need to call because else JsonReader is not iterating
                over rest of objects in lists */
                reader.skipValue();
            }
        }
        reader.endArray();

        return vouchers;
    }

    public static Vouchers readVouchers(JsonReader reader) throws IOException {
        Vouchers vouchers = new Vouchers();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                // A missing or non-array "vouchers" member leaves the wrapper as new Vouchers()
                // made it.
                case "vouchers":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        vouchers.setVouchers(readVoucherList(reader));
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

        return vouchers;
    }
}
