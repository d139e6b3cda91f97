/*
 * Holds one board as plain fields filled through setters, with most getters hiding nulls from the
 * screens. String fields start as "" and the flag as false, but every setter stores what it gets,
 * including null, so the null-guarded getters turn a stored null back into "". Rights live in the
 * inner Scopes class, created on demand by getScopes and shared afterwards, while the remote
 * settings are a separate object that may stay null.
 */
package com.ixlelio.wsutils.objects;

/**
 * A producer board as BoardReader reads it: its ids, names, images and type, the board rights of
 * the current user (Scopes) and the remote camera/composer settings. The field names are the JSON
 * keys.
 */
public class Board {

    private static final String TAG = Board.class.getName();

    private String id = "";
    private String parent_id = "";
    private String status = "";
    private String display_name = "";
    private String display_subtitle = "";
    private String description = "";
    private String vanity = "";
    private String container_id = "";
    private String rootcontent_id = "";
    private String cover = "";
    private String covercredits = "";
    private String avatar = "";
    /**
     * Starts false until setPublicAvailable is called.
     */
    private boolean public_available = false;
    private String type = "";
    private String externalurl = "";
    private String moderated = "";
    /**
     * Filled lazily by getScopes when left null; after setScopes(null) the next getScopes call
     * creates and keeps a fresh one.
     */
    private Scopes scopes;
    /**
     * Stays null when the answer carries no settings; WSProducerMultiPageFragment checks for that.
     */
    private RemoteSettings settings;

    /**
     * The file name of the avatar image, "" when there is none.
     */
    public String getAvatar() {
        // For example, setAvatar(null) followed by getAvatar() gives "", while toString still
        // prints avatar='null'.
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContainerId() {
        return container_id == null ? "" : container_id;
    }

    public void setContainerId(String container_id) {
        this.container_id = container_id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCoverCredits(String covercredits) {
        this.covercredits = covercredits;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        // Returns "" for an unset or null name, so callers can display it without a null check.
        return display_name == null ? "" : display_name;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setDisplaySubtitle(String display_subtitle) {
        this.display_subtitle = display_subtitle;
    }

    public void setExternalUrl(String externalurl) {
        this.externalurl = externalurl;
    }

    public String getId() {
        // Unlike the other string getters, this returns the field as stored, so after setId(null)
        // it yields null rather than "".
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModerated(String moderated) {
        this.moderated = moderated;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPublicAvailable(boolean public_available) {
        this.public_available = public_available;
    }

    public void setRootContentId(String rootcontent_id) {
        this.rootcontent_id = rootcontent_id;
    }

    /**
     * Never returns null. A Scopes without rights is created and kept when none was set.
     */
    public Scopes getScopes() {
        // The new Scopes is bound to this Board as its enclosing instance and stored, so later
        // calls return the same object and flags set on it persist.
        if (scopes == null) {
            scopes = new Scopes();
        }
        return scopes;
    }

    public void setScopes(Scopes scopes) {
        this.scopes = scopes;
    }

    public RemoteSettings getSettings() {
        return settings;
    }

    public void setSettings(RemoteSettings settings) {
        this.settings = settings;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVanity(String vanity) {
        this.vanity = vanity;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so nulls print as "null" and a scopes never requested prints
        // as null instead of being created.
        return "Board {" +
                "id='" + id + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", status='" + status + '\'' +
                ", display_name='" + display_name + '\'' +
                ", display_subtitle='" + display_subtitle + '\'' +
                ", description='" + description + '\'' +
                ", vanity='" + vanity + '\'' +
                ", container_id='" + container_id + '\'' +
                ", rootcontent_id='" + rootcontent_id + '\'' +
                ", cover='" + cover + '\'' +
                ", covercredits='" + covercredits + '\'' +
                ", avatar='" + avatar + '\'' +
                ", public_available='" + public_available + '\'' +
                ", type='" + type + '\'' +
                ", externalurl='" + externalurl + '\'' +
                ", moderated='" + moderated + '\'' +
                ", scopes='" + scopes + '\'' +
                ", settings='" + settings + '\'' +
                '}';
    }

    /**
     * The board rights of the current user, as BoardScopesReader reads them: produce, quickmode,
     * autofeature, moderate, editpost and postasboarduser. A flag the answer does not carry stays
     * false. An inner class: it is created through a Board (board.new Scopes()).
     */
    public class Scopes {

        /**
         * All six flags start false, so a fresh Scopes grants nothing until a setter grants a
         * right.
         */
        private boolean produce = false;
        private boolean quickmode = false;
        private boolean autofeature = false;
        private boolean moderate = false;
        private boolean editpost = false;
        private boolean postasboarduser = false;

        public boolean isAutoFeature() {
            // Reports only what setAutoFeature stored, false by default.
            return autofeature;
        }

        public void setAutoFeature(boolean autofeature) {
            this.autofeature = autofeature;
        }

        public void setEditPost(boolean editpost) {
            this.editpost = editpost;
        }

        public void setModerate(boolean moderate) {
            this.moderate = moderate;
        }

        public void setPostAsBoardUser(boolean postasboarduser) {
            this.postasboarduser = postasboarduser;
        }

        public void setProduce(boolean produce) {
            this.produce = produce;
        }

        public boolean isQuickMode() {
            // Reports only what setQuickMode stored, false by default.
            return quickmode;
        }

        public void setQuickMode(boolean quickmode) {
            this.quickmode = quickmode;
        }

        @Override
        public String toString() {
            // Prints the six flags in a fixed order, each quoted.
            return "Scopes {" +
                    "produce='" + produce + '\'' +
                    ", quickmode='" + quickmode + '\'' +
                    ", autofeature='" + autofeature + '\'' +
                    ", moderate='" + moderate + '\'' +
                    ", editpost='" + editpost + '\'' +
                    ", postasboarduser='" + postasboarduser + '\'' +
                    '}';
        }
    }
}
