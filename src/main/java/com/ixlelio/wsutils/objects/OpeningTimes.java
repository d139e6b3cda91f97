package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The next opening slots of a content, as OpeningTimesReader reads them from
 * {"next":[{"date","starttime","endtime"},...]}.
 */
public class OpeningTimes {

    private static final String TAG = OpeningTimes.class.getName();

    private ArrayList<Next> next = new ArrayList<>();

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<Next> getNext() {
        return next == null ? new ArrayList<>() : next;
    }

    public void setNext(ArrayList<Next> next) {
        this.next = next;
    }

    @Override
    public String toString() {
        return "OpeningTimes {" +
                "next='" + next + '\'' +
                '}';
    }
}
