/*
 * Stand-in for firebase-appindexing's Action, which no registry here serves. The indexing service is
 * not rebuilt: an Action only holds what the app gives it, and equals an action that holds the same.
 */
package com.google.firebase.appindexing;

public class Action {
    private final String type;
    private final String name;
    private final String url;
    private final String actionStatus;

    private Action(Builder builder) {
        type = builder.type;
        name = builder.name;
        url = builder.url;
        actionStatus = builder.actionStatus;
    }

    /** Actions that describe the same thing are equal, so an action ends the one that it started. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Action)) {
            return false;
        }
        Action action = (Action) other;
        return java.util.Objects.equals(type, action.type) && java.util.Objects.equals(name, action.name)
                && java.util.Objects.equals(url, action.url);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, name, url);
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
