package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The vouchers of the current user, as VoucherListReader reads them from {"vouchers":[...]}.
 */
public class Vouchers {

    private static final String TAG = Vouchers.class.getName();

    private ArrayList<Voucher> vouchers = new ArrayList<>();

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<Voucher> getVouchers() {
        return vouchers == null ? new ArrayList<>() : vouchers;
    }

    public void setVouchers(ArrayList<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    @Override
    public String toString() {
        return "Vouchers {" +
                "vouchers='" + vouchers + '\'' +
                '}';
    }
}
