/*
 * Converts Vouchers values for Gson: input JSON goes through VoucherListReader.readVouchers,
 * output goes through the delegate TypeAdapter stored at construction time.
 */
package com.ixlelio.wsutils.objects.factory.objectadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.objects.streamreader.VoucherListReader;

import java.io.IOException;

public class VoucherListObjectAdapter extends TypeAdapter<Vouchers> {
    private static final String TAG = "VoucherListObjectAdapter";

    private TypeAdapter<Vouchers> mDefaultAdapter;

    public VoucherListObjectAdapter(TypeAdapter<Vouchers> defaultAdapter) {
        mDefaultAdapter = defaultAdapter;
    }

    /**
     * Parsing ignores mDefaultAdapter completely, so the adapter passed to the constructor affects
     * serialization only and never how Vouchers are read.
     */
    @Override
    public Vouchers read(JsonReader reader) throws IOException {
        return VoucherListReader.readVouchers(reader);
    }

    @Override
    public void write(JsonWriter out, Vouchers value) throws IOException {
        mDefaultAdapter.write(out, value);
    }
}
