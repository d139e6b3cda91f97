package com.ixlelio.wsutils.objects;

/**
 * The points transaction that a QR code carries as Gson JSON ({"points":{...}}): built by the
 * exercise and user points screens, read back by the points redeem scanner.
 */
public class Transaction {

    private static final String TAG = Transaction.class.getName();

    private Points points;

    /**
     * A missing value gives a new Points on each call. It is not stored.
     */
    public Points getPoints() {
        return points == null ? new Points() : points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "Transaction {" +
                "points='" + points + '\'' +
                '}';
    }
}
