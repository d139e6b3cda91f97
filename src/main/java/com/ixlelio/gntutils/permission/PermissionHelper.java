/*
 * Checks and requests Android runtime permissions chosen by small integer types, where each type
 * names one permission or a fixed group of two or three. The same integer is passed as the request
 * code to Activity.requestPermissions, so a result callback can tell which type was asked for.
 * hasManifestPermission reads the app's declared permissions through getPermissions,
 * isPermissionGranted reads current runtime grants, and the request methods combine these before
 * asking. Every request method does nothing below API 23, where Activity.requestPermissions does
 * not exist and permissions are granted at install time.
 */
package com.ixlelio.gntutils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionHelper {

    private static final String TAG = "a";

    /**
     * Permission type ids, also used as request codes; 5, 7 and 9 name groups rather than single
     * permissions.
     */
    public static final int CAMERA_PERMISSION = 1;
    public static final int STORAGE_WRITE_PERMISSION = 2;
    public static final int LOCATION_PERMISSION = 3;
    public static final int CALL_PHONE_PERMISSION = 4;
    public static final int CAMERA_AND_STORAGE_WRITE_PERMISSION = 5;
    public static final int RECORD_AUDIO_PERMISSION = 6;
    public static final int VIDEO_PERMISSIONS = 7;
    public static final int STORAGE_READ_PERMISSION = 8;
    public static final int STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION = 9;
    public static final int READ_CALENDAR_PERMISSION = 10;

    /**
     * Holds no state; every member is static.
     */
    PermissionHelper() {}

    /**
     * Returns the permissions declared in the app manifest via GET_PERMISSIONS; the list is empty,
     * never null, when context is null, the package lookup fails or nothing is declared.
     */
    private static ArrayList<String> getPermissions(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

                String[] requestedPermissions = null;
                if (packageInfo != null) {
                    requestedPermissions = packageInfo.requestedPermissions;
                }

                if (requestedPermissions != null && requestedPermissions.length > 0) {
                    permissions.addAll(Arrays.asList(requestedPermissions));
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return permissions;
    }

    /**
     * Asks for fine and coarse location together under LOCATION_PERMISSION, but only while fine
     * location is not granted, since isPermissionGranted checks fine location alone for this type.
     */
    private static void handleLocationPermissionRequest(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted(activity, LOCATION_PERMISSION)) {

                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                activity.requestPermissions(permissions, LOCATION_PERMISSION);
            }
        }
    }

    /**
     * Reports whether the single permission behind permissionType is declared in the manifest, not
     * whether it is granted. Only single-permission types are mapped; group types 5, 7 and 9 and
     * unknown values reach default and return false, as do a null context and an empty declaration
     * list. For LOCATION_PERMISSION only fine location is looked up.
     */
    public static boolean hasManifestPermission(Context context, int permissionType) {
        if (context != null) {

            boolean hasPermissionInManifest = false;

            ArrayList<String> permissions = getPermissions(context);

            if (permissions != null && permissions.size() > 0) {
                String permissionString = "";

                switch (permissionType) {
                    case CAMERA_PERMISSION:
                        permissionString = Manifest.permission.CAMERA;
                        break;

                    case STORAGE_WRITE_PERMISSION:
                        permissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        break;

                    case STORAGE_READ_PERMISSION:
                        permissionString = Manifest.permission.READ_EXTERNAL_STORAGE;
                        break;

                    case LOCATION_PERMISSION:
                        permissionString = Manifest.permission.ACCESS_FINE_LOCATION;
                        break;

                    case CALL_PHONE_PERMISSION:
                        permissionString = Manifest.permission.CALL_PHONE;
                        break;

                    case RECORD_AUDIO_PERMISSION:
                        permissionString = Manifest.permission.RECORD_AUDIO;
                        break;

                    case READ_CALENDAR_PERMISSION:
                        permissionString = Manifest.permission.READ_CALENDAR;
                        break;

                    default:
                        return false;
                }
                // Exact string match against the declared names, so CAMERA_PERMISSION matches only
                // 'android.permission.CAMERA'.
                hasPermissionInManifest = permissions.contains(permissionString);
            }

            return hasPermissionInManifest;

        } else {
            return false;
        }
    }

    /**
     * Checks current runtime grants with ContextCompat, which works on every API level. A group
     * type is true only if all its permissions are granted, so VIDEO_PERMISSIONS needs camera,
     * external storage write and audio recording; an unmapped type leaves the result false.
     */
    public static boolean isPermissionGranted(Activity activity, int permissionType) {
        boolean hasPermission = false;
        switch (permissionType) {
            case CAMERA_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                break;

            case STORAGE_WRITE_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                break;

            case STORAGE_READ_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                break;

            case LOCATION_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                break;

            case CALL_PHONE_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                break;

            case CAMERA_AND_STORAGE_WRITE_PERMISSION:
                hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                break;

            case VIDEO_PERMISSIONS:
                hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                break;

            case RECORD_AUDIO_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                break;

            case STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION:
                hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                break;

            case READ_CALENDAR_PERMISSION:
                hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
                break;
        }

        return hasPermission;
    }


    /**
     * Requests fine location alone and asks even if it is already granted, whereas
     * requestPermission with LOCATION_PERMISSION adds coarse location and skips the request when
     * fine location is granted.
     */
    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        }
    }

    /**
     * Requests camera and external storage write together under
     * CAMERA_AND_STORAGE_WRITE_PERMISSION; only the camera grant is checked, so the pair is asked
     * for just while camera is not granted.
     */
    public static void requestMultipleCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted(activity, CAMERA_PERMISSION)) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_WRITE_PERMISSION);
            }
        }
    }

    /**
     * Dispatches a request for one type; a null activity does nothing. STORAGE_READ_PERMISSION,
     * CAMERA_AND_STORAGE_WRITE_PERMISSION, VIDEO_PERMISSIONS and unknown types match no case and
     * request nothing here, and the first three have their own methods. Only LOCATION_PERMISSION
     * checks the current grant before asking.
     */
    public static void requestPermission(Activity activity, int permissionType) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switch (permissionType) {
                    case CAMERA_PERMISSION:
                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                        break;

                    case STORAGE_WRITE_PERMISSION:
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_WRITE_PERMISSION);
                        break;

                    // Delegates so coarse location is requested along with fine location.
                    case LOCATION_PERMISSION:
                        handleLocationPermissionRequest(activity);
                        break;

                    case CALL_PHONE_PERMISSION:
                        activity.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION);
                        break;

                    case RECORD_AUDIO_PERMISSION:
                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION);
                        break;

                    case STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION:
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                                STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION);
                        break;

                    case READ_CALENDAR_PERMISSION:
                        activity.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, READ_CALENDAR_PERMISSION);
                        break;
                }
            }
        }

    }


    /**
     * Requests external storage read without checking whether it is declared or already granted.
     */
    public static void requestStorageReadPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_READ_PERMISSION);
        }
    }

    /**
     * Asks for camera, storage write and audio recording together only when all three are declared
     * in the manifest and at least one is not yet granted; if any is undeclared, nothing is
     * requested, since a permission missing from the manifest cannot be granted at runtime.
     */
    public static void requestVideoPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasManifestPermission(activity, CAMERA_PERMISSION) &&
                    hasManifestPermission(activity, STORAGE_WRITE_PERMISSION) &&
                    hasManifestPermission(activity, RECORD_AUDIO_PERMISSION)) {
                if (!(isPermissionGranted(activity, CAMERA_PERMISSION) &&
                        isPermissionGranted(activity, STORAGE_WRITE_PERMISSION) &&
                        isPermissionGranted(activity, RECORD_AUDIO_PERMISSION))) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, VIDEO_PERMISSIONS);
                }
            }
        }
    }
}
