package com.ixlelio.wsutils.objects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A post container (a timeline or a board's feed) as ContainerReader reads it from the backend:
 * its ids, title and icon, the roles and scopes of the current user, the remote camera/composer
 * settings, the posts or timeline objects of one page, and the paging cursors. The field names are
 * the JSON keys, so a plain Gson copy (as in Subscriptions) uses the same names.
 */
public class Container {

    private static final String TAG = Container.class.getName();

    private String id = "";
    private int board_id = 0;
    private String title = "";
    private String icon = "";
    private String subscriptionkey = "";
    private String restriction = "";
    private int roleread = 0;
    private int rolewrite = 0;
    private int rolemodify = 0;
    private int roledelete = 0;
    private int roleinvite = 0;
    /**
     * settings, scopes and paging stay null when the answer does not carry them; the screens check
     * for that.
     */
    private RemoteSettings settings;
    private Scopes scopes;
    private ArrayList<Post> posts = new ArrayList<>();
    private ArrayList<TimelineObject> objects = new ArrayList<>();
    private HashMap<String, String> paging;

    public int getBoardId() {
        return board_id;
    }

    public void setBoardId(int board_id) {
        this.board_id = board_id;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<TimelineObject> getObjects() {
        return objects == null ? new ArrayList<>() : objects;
    }

    public void setObjects(ArrayList<TimelineObject> objects) {
        this.objects = objects;
    }

    /**
     * The "before" and "since" cursors (URLs) of this page, or null when the answer has none.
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

    public RemoteSettings getRemoteSettings() {
        return settings;
    }

    public void setSettings(RemoteSettings settings) {
        this.settings = settings;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public void setRoleDelete(int roledelete) {
        this.roledelete = roledelete;
    }

    public void setRoleInvite(int roleinvite) {
        this.roleinvite = roleinvite;
    }

    public void setRoleModify(int rolemodify) {
        this.rolemodify = rolemodify;
    }

    public void setRoleRead(int roleread) {
        this.roleread = roleread;
    }

    public void setRoleWrite(int rolewrite) {
        this.rolewrite = rolewrite;
    }

    /**
     * The rights of the current user in this container, or null when the answer has none.
     */
    public Scopes getScopes() {
        return scopes;
    }

    public void setScopes(Scopes scopes) {
        this.scopes = scopes;
    }

    public void setSubscriptionKey(String subscriptionkey) {
        this.subscriptionkey = subscriptionkey;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Container {" +
                "id='" + id + '\'' +
                ", board_id='" + board_id + '\'' +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", subscriptionkey='" + subscriptionkey + '\'' +
                ", restriction='" + restriction + '\'' +
                ", roleread='" + roleread + '\'' +
                ", rolewrite='" + rolewrite + '\'' +
                ", rolemodify='" + rolemodify + '\'' +
                ", roledelete='" + roledelete + '\'' +
                ", roleinvite='" + roleinvite + '\'' +
                ", settings='" + settings + '\'' +
                ", scopes='" + scopes + '\'' +
                ", posts='" + posts + '\'' +
                ", objects='" + objects + '\'' +
                ", paging='" + paging + '\'' +
                '}';
    }
}
