/*
 * Plain holder for a date with a start time and an end time, all kept as strings.
 */
package com.ixlelio.wsutils.objects;

public class Next {
    private static final String TAG = Next.class.getName();
    /**
     * Fields start as ""; setters store null as given, and the getters turn it back into "".
     */
    private String date = "";
    private String starttime = "";
    private String endtime = "";

    public Next() {}

    public String getDate() {
        return  date == null ? "" : date;
    }

    public String getEndTime() {
        return endtime == null ? "" : endtime;
    }

    public String getStartTime() {
        return starttime == null ? "" : starttime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(String endtime) {
        this.endtime = endtime;
    }

    public void setStartTime(String starttime) {
        this.starttime = starttime;
    }

    /**
     * Prints raw fields, so a null set through a setter shows as "null" here.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "date='" + date + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                '}';
    }
}
