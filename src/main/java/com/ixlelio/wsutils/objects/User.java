/*
 * Represents the signed-in user's profile and keeps one copy of it on the device. The copy is
 * saved as Gson JSON in the app's private SharedPreferences file named after the package, under a
 * key built from SAVE_USER plus the package name. Static methods pass calls to ApiClient and WsApi
 * and relay the results to the caller's callback. getUser with params and setUser store the
 * returned user with saveUser before reporting success, and the remote deleteUser clears the
 * stored copy. putField reads the stored copy, so a user must have been saved earlier for it to
 * succeed.
 */
package com.ixlelio.wsutils.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.network.MultipartRequest;
import com.ixlelio.gntutils.network.RequestManager.SimpleCallback;
import com.ixlelio.gntutils.network.RequestManager.VolleyCallback;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.UpdateUserFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Object to handle the User protected/logged data
 */

public class User extends APIError {

    private static final String TAG = "com.ixlelio.wsutils.objects.User";
    /**
     * The full key is this prefix plus the package name, and saveUser, getUser and deleteUser all
     * build it the same way. Changing it leaves previously saved users unreadable.
     */
    private static final String SAVE_USER = "save_user_";

    private long id;
    private String firstname = "";
    private String lastname = "";
    private String username = "";
    private String screenname = "";
    private String email = "";
    private String geo_latitude = "";
    private String geo_longitude = "";
    private String geo_date = "";
    private String locale = "";
    private String gender = "";
    private String profile_image = "";
    /**
     * Unlike the string fields, posts starts as null; getPosts returns a fresh empty list in that
     * case without storing it.
     */
    private ArrayList<Post> posts;

    /**
     * Removes only the locally saved user. apply() updates the in-memory preferences at once and
     * writes to disk in the background. A null context does nothing.
     */
    public static void deleteUser(Context ctx) {
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            sp.edit().remove(SAVE_USER + ctx.getPackageName()).apply();
        }
    }

    /**
     * Asks the server to delete the account, then clears the local copy. The local copy is removed
     * only when the server returns a non-null result. A null result calls neither callback method,
     * and a null error is also dropped without informing the caller.
     */
    public static void deleteUser(final Context ctx, ArrayMap<String, String> params, final SimpleCallback<String> callback) {
        if (ctx != null) {
            ApiClient.deleteMe(ctx, params, new VolleyCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        deleteUser(ctx);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    if (e == null)
                        return;

                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Fetches push-key statuses and passes the raw response string on. A null result is turned
     * into onError with an empty VolleyError. A null context means no request is made and no
     * callback is called.
     */
    public static void getPushKeyStatuses(final Context context,
                                          ArrayMap<String, String> params,
                                          final VolleyCallback<String> callback) {

        if (context != null) {
            ApiClient.getPushKeysStatuses(context, params, new VolleyCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else
                        callback.onError(new VolleyError());
                }

                @Override
                public void onError(VolleyError e) {
                    if (e == null)
                        return;

                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Reads the saved user back. With no saved entry, getString yields an empty string, for which
     * Gson returns null. Callers must therefore treat null as no saved user, the same as for a
     * null context.
     */
    public static User getUser(Context ctx) {
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            return new Gson().fromJson(sp.getString(SAVE_USER + ctx.getPackageName(), ""), User.class);
        }
        return null;
    }

    /**
     * Fetches the current user from the server and saves it before reporting success, so a later
     * getUser(ctx) sees the fresh copy. A null result ends without any callback.
     */
    public static void getUser(final Context context, ArrayMap<String, String> params, final SimpleCallback<User> callback) {
        if (context != null) {
            ApiClient.getMe(context, params, new VolleyCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    if (result != null) {
                        saveUser(context, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    if (e == null)
                        return;

                    if (callback != null) {
                        callback.onError(e);
                    }
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Sends one changed field to the server, then copies the new value from the response onto the
     * locally saved user and passes that user to callback. The updated user is not written back
     * here; persisting it is left to the caller, for example with saveUser.
     */
    public static void putField(final Context context,
                                String value,
                                final int fieldType,
                                ArrayMap<String, String> params,
                                final VolleyCallback<User> callback) {

        if (context != null) {
            ApiClient.putUserFields(context, params, value, fieldType, new VolleyCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Expects the response to hold a "user" object. A missing key or non-JSON
                        // text throws JSONException, which the catch below turns into onError with
                        // an empty VolleyError.
                        JSONObject jUser = new JSONObject(result).getJSONObject("user");
                        // Needs a user saved earlier. If none is found, the update is reported as
                        // an error even though the request itself succeeded.
                        User user = getUser(context);
                        if (user == null) {
                            if (callback != null)
                                callback.onError(new VolleyError());
                            return;
                        }
                        // 0 = first name, 1 = last name, 2 = screen name
                        switch (fieldType) {
                            case UpdateUserFragment.TYPE_FIRST_NAME: {
                                user.setFirstName(jUser.getString("firstname"));
                                break;
                            }
                            case UpdateUserFragment.TYPE_LAST_NAME: {
                                user.setLastName(jUser.getString("lastname"));
                                break;
                            }
                            case UpdateUserFragment.TYPE_SCREEN_NAME: {
                                user.setScreenname(jUser.getString("screenname"));
                                break;
                            }
                            // An unknown fieldType changes nothing but still reaches onSuccess
                            // with the saved user as it was.
                            default: {
                                // No field type
                                break;
                            }
                        }
                        if (callback != null)
                            callback.onSuccess(user);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(new VolleyError());
                        }
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    if (e == null)
                        return;

                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Turns one push key on or off; enabled is sent as "1" or "0". Unlike the other methods here,
     * onError forwards a null error to the callback as well.
     */
    public static void putPushKeyStatus(Context context,
                                        String key,
                                        boolean enabled,
                                        ArrayMap<String, String> params,
                                        final VolleyCallback<String> callback) {

        if (context != null) {
            ApiClient.putPushKeyStatus(context, key, (enabled) ? "1" : "0", params, new VolleyCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null)
                        if (result != null) {
                            callback.onSuccess(result);
                        } else
                            callback.onError(new VolleyError());
                }

                @Override
                public void onError(VolleyError e) {
                    if (callback != null)
                        callback.onError(e);
                }
            });
        }
    }

    /**
     * Stores the whole object as JSON, including posts, and overwrites any user saved earlier.
     * apply() writes to disk in the background, but the new value is visible to getUser at once.
     */
    public static void saveUser(Context ctx, User user) {
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            sp.edit().putString(SAVE_USER + ctx.getPackageName(), new Gson().toJson(user)).apply();
        }
    }

    /**
     * Uploads file as the new profile photo through WsApi and saves the user the server returns
     * before calling back. The activity also serves as the Context for saveUser. The progress
     * listener is empty, so upload progress is not reported.
     */
    public static void setUser(final Activity activity, File file, ArrayMap<String, String> params, final SimpleCallback<User> callback) {
        if (activity != null) {
            WsApi.setProfilePhoto(activity, file, params, new SimpleCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    if (result != null) {
                        saveUser(activity, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (e == null)
                        return;

                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }, new MultipartRequest.MultipartProgressListener() {
                @Override
                public void transferred(long transfered, int progress) {

                }
            });
        }
    }


    /**
     * Getters return an empty string or an empty list instead of null; geo_date is exposed through
     * getDate and setDate.
     */
    public String getDate() {return geo_date==null? "" : geo_date;}
    public String getEmail() {return email==null? "" : email;}
    public String getFirstName() {return firstname==null? "" : firstname;}
    public String getGender() {return gender==null? "" : gender;}
    public String getGeoLatitude() {return geo_latitude==null? "" : geo_latitude;}
    public String getGeoLongitude() {return geo_longitude==null? "" : geo_longitude;}
    public long getId() {return id;}
    public String getLastName() {return lastname==null? "" : lastname;}
    public String getLocale() {return locale==null? "" : locale;}
    public ArrayList<Post> getPosts() {return posts==null? new ArrayList<>() : posts;}
    public String getProfileImage() {return profile_image==null? "" : profile_image;}
    public String getScreenname() {return screenname==null? "" : screenname;}
    public String getUsername() {return username==null? "" : username;}

    public void setDate(String date) {this.geo_date = date;}
    public void setEmail(String email) {this.email = email;}
    public void setFirstName(String firstname) {this.firstname = firstname;}
    public void setGender(String gender) {this.gender = gender;}
    public void setGeoLatitude(String date) {this.geo_latitude = date;}
    public void setGeoLongitude(String date) {this.geo_longitude = date;}
    public void setId(long id) {this.id = id;}
    public void setLastName(String lastname) {this.lastname = lastname;}
    public void setLocale(String locale) {this.locale = locale;}
    public void setPosts(ArrayList<Post> posts) {this.posts = posts;}
    public void setProfileImage(String profile_image) {this.profile_image = profile_image;}
    public void setScreenname(String screenname) {this.screenname = screenname;}
    public void setUsername(String username) {this.username = username;}

    /**
     * Prints the raw fields, so null strings and a null posts list appear as null.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", username='" + username + '\'' +
                ", screenname='" + screenname + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", geo_latitude='" + geo_latitude + '\'' +
                ", geo_longitude='" + geo_longitude + '\'' +
                ", geo_date='" + geo_date + '\'' +
                ", locale='" + locale + '\'' +
                ", posts='" + posts + '\'' +
                ", profile_image='" + profile_image + '\'' +
                '}';
    }
}
