/*
 * Gson adapter for a single Voucher, parsing with VoucherReader and delegating serialization to
 * the adapter passed into the constructor.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.streamreader.VoucherReader;

import java.io.IOException;

public class VoucherObjectAdapter extends TypeAdapter<Voucher> {
    private static final String TAG = "VoucherObjectAdapter";

    private TypeAdapter<Voucher> mDefaultAdapter;

    public VoucherObjectAdapter(TypeAdapter<Voucher> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    @Override
    public Voucher read(JsonReader reader) throws IOException {
        return VoucherReader.readVoucher(reader);
    }

    /**
     * Null values are not filtered here; whatever value Gson passes, including null, goes straight
     * to the delegate.
     */
    @Override
    public void write(JsonWriter out, Voucher value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
