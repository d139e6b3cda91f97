package com.ixlelio.wsutils.objects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of posts as PostsListReader reads it: the posts, the paging cursors ("before",
 * "since"), the status ("container" id, "count") and the meta section.
 */
public class PostsList {

    private static final String TAG = PostsList.class.getName();

    private ArrayList<Post> posts = new ArrayList<>();
    /**
     * paging, status and meta stay null when the answer does not carry them.
     */
    private HashMap<String, String> paging;
    private HashMap<String, Object> status;
    private HashMap<String, Object> meta;

    /**
     * The "before" and "since" cursors (URLs), or null when the answer has none.
     */
    public HashMap<String, String> getPaging() {
        return paging;
    }

    public void setPaging(HashMap<String, String> paging) {
        this.paging = paging;
    }

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<Post> getPosts() {
        return posts == null ? new ArrayList<>() : posts;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }

    public void setMeta(HashMap<String, Object> meta) {
        this.meta = meta;
    }

    public void setStatus(HashMap<String, Object> status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PostsList {" +
                "posts='" + posts + '\'' +
                ", paging='" + paging + '\'' +
                ", status='" + status + '\'' +
                ", meta='" + meta + '\'' +
                '}';
    }
}
