package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The boards, channels and apps that BoardsListReader reads from
 * {"boards":[...],"channels":[...],"apps":[...]}.
 */
public class BoardsList {

    private static final String TAG = BoardsList.class.getName();

    private ArrayList<Board> boards = new ArrayList<>();
    private ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<App> apps = new ArrayList<>();

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<Board> getBoards() {
        return boards == null ? new ArrayList<>() : boards;
    }

    public void setBoards(ArrayList<Board> boards) {
        this.boards = boards;
    }

    public void setApps(ArrayList<App> apps) {
        this.apps = apps;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public String toString() {
        return "BoardsList {" +
                "boards='" + boards + '\'' +
                ", channels='" + channels + '\'' +
                ", apps='" + apps + '\'' +
                '}';
    }
}
