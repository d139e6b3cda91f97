/*
 * Holds an OAuth token and stores it as Gson JSON in the app's private SharedPreferences file
 * named after the package, under the key from R.string.token. The constructor turns the lifetime
 * in seconds into an absolute expiry time in milliseconds, which isExpired checks with one hour of
 * margin. readToken, writeToken and deleteToken are the static load, save and remove steps.
 */
package com.ixlelio.wsutils.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.ixlelio.wsutils.R;

public class OAuthToken {
    private final String TAG = OAuthToken.class.getSimpleName();

    private Long expires_in;
    private Long expires_at;
    private String token_type;
    private String refresh_token;
    private String access_token;
    private String scope;

    public OAuthToken(Long expires_in, String token_type, String refresh_token, String access_token) {
        this.expires_in = expires_in;
        this.token_type = token_type;
        this.refresh_token = refresh_token;
        this.access_token = access_token;
        // expires_in is in seconds and must be non-null: 3600 gives expires_at = now + 3,600,000
        // ms.
        this.expires_at = System.currentTimeMillis() + this.expires_in * 1000;
    }

    public String getAccess_token() {
        return access_token;
    }

    public Long getExpires_at() {
        return expires_at;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }


    public String getToken_type() {
        // Only the first letter is capitalised, so "bearer" becomes "Bearer". token_type must be
        // non-null and non-empty.
        return Character.toUpperCase(token_type.charAt(0)) + token_type.substring(1);
    }

    /**
     * With expires_in 3600 the margin equals the lifetime, so the token counts as expired as soon
     * as it is created. With 7200 it stays valid for its first hour.
     */
    public boolean isExpired() {
        //Treat the token as expired one hour before the "expires_at" timestamp
        return System.currentTimeMillis() >= getExpires_at() - DateUtils.HOUR_IN_MILLIS;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_at(Long expires_at) {
        this.expires_at = expires_at;
    }

    public void setExpires_in(Long expires_in) {
        this.expires_in = expires_in;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    @Override
    public String toString() {

        return "Token{" +
                "expires_in=" + expires_in +
                ", expires_at=" +  expires_at +
                ", token_type='" + token_type + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", access_token='" + access_token + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }

    public static void deleteToken(Context context) {
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a readToken right after this sees no token.
            sharedPreferences.edit()
                    .remove(context.getString(R.string.token))
                    .apply();
        }
    }

    public static OAuthToken readToken(Context context) {
        // Stays null when the context is null or nothing is stored under the key.
        OAuthToken token = null;
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String writtenToken = sharedPreferences.getString(context.getString(R.string.token), null);
            if(writtenToken != null ) {
                // Gson fills the fields from the stored JSON, so expires_at keeps its saved value
                // instead of being recomputed from expires_in.
                token = new Gson().fromJson(writtenToken, OAuthToken.class);
            }
        }
        return token;
    }

    public static void writeToken(Context context, OAuthToken token) {
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String tokenStr = new Gson().toJson(token,OAuthToken.class);
            sharedPreferences.edit()
                    .putString(context.getString(R.string.token), tokenStr)
                    .apply();
        }

    }
}
