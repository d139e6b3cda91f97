package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The sponsors of an info view, as InfoViewReader reads them from {"infoview":[...]}.
 */
public class InfoView {

    private static final String TAG = InfoView.class.getName();

    private ArrayList<Sponsor> infoview = new ArrayList<>();

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<Sponsor> getSponsors() {
        return infoview == null ? new ArrayList<>() : infoview;
    }

    public void setSponsors(ArrayList<Sponsor> sponsors) {
        this.infoview = sponsors;
    }

    @Override
    public String toString() {
        return "InfoView {" +
                "infoview='" + infoview + '\'' +
                '}';
    }
}
