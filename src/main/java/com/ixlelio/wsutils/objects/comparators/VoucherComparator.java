package com.ixlelio.wsutils.objects.comparators;

import com.ixlelio.wsutils.objects.Voucher;

import java.util.Comparator;

/**
 * Orders a voucher wallet: vouchers not yet redeemed first, redeemed ones after them. Within each
 * group the comparator answers 0, so the stable Collections.sort keeps the backend's order.
 */
public class VoucherComparator implements Comparator<Voucher> {

    private static final String TAG = VoucherComparator.class.getCanonicalName();

    @Override
    public int compare(Voucher voucher1, Voucher voucher2) {
        return Boolean.compare(voucher1.isRedeemed(), voucher2.isRedeemed());
    }
}
