package com.ixlelio.gntutils.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.core.BitmapUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** @noinspection unused*/
public class CameraUtils2 {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;
    private static final long SECURITY_PERMISSION_EXCEPION = -1;
    public static final float MEMORY_THRESHOLD = 0.01f;

    private static final String TAG = "com.ixlelio.gntutils.camera.c";
    private static boolean noConnectivity = false;

    private CameraUtils2(){}

    private static void addImageToGallery(final String filePath, final Context context) {
        if(filePath != null && !filePath.isEmpty()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.path_invalid_error_message), Toast.LENGTH_SHORT).show();
        }
    }
    private static void addImageToGallery(final String filePath, final Context context, int orientation) {
        if(filePath != null && !filePath.isEmpty()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            try {
                // EXIF is rewritten before the scan broadcast so the gallery indexes the file with
                // its orientation already set. If the EXIF write fails, the broadcast is still
                // sent.
                ExifInterface exifInterface = new ExifInterface(file.getPath());
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(resolveOrientation(orientation)));
                exifInterface.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.path_invalid_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Add video to gallery.
     *
     * @param context the context
     * @param path the path
     */
    public static void addVideoToGallery(Context context, String path) {
        if(path != null && !path.isEmpty()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(path);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }else{
            // The null check only guards the error toast. The success path needs a non-null
            // context for the broadcast.
            if(context != null) {
                ToastUtils.showToast(context,
                        AppUtils.getPoliteText(context, R.string.polite_default_error_message, R.string.default_error_message), Toast.LENGTH_SHORT);
            }
        }
    }

    /** @param bitmap - Bitmap to be compressed
     * @param quality - JPEG compression quality
     * @return the decoded compressed bitmap, or the original bitmap on failure */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            byte[] arr = bos.toByteArray();
            // The bitmap is round-tripped through JPEG bytes, so the returned bitmap is a new
            // decoded object. Any exception, including one from a null bitmap, returns the input
            // unchanged.
            return BitmapFactory.decodeStream(new ByteArrayInputStream(arr));
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Downloads the audio at the given url into the given file.
     *
     * @param audioFile the audio file
     * @param url the url
     * @return true if the download completed
     */
    private static boolean createAudioFile(File audioFile, String url) {
        InputStream in = null;
        OutputStream out = null;
        try {
            URL websiteURL = new URL(url);
            URLConnection urlConnection = websiteURL.openConnection();
            in = urlConnection.getInputStream();
            out = new FileOutputStream(audioFile);

            int byteInfo;
            while ((byteInfo = in.read()) != -1) {
                out.write(byteInfo);
                // The flag is checked after every single byte. When a broadcast has reported lost
                // connectivity, the partial file is deleted and false is returned. The finally
                // block still closes both streams because it runs on this return too.
                if (noConnectivity) {
                    audioFile.delete();
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(audioFile);
            GntLog.info(TAG, e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    GntLog.info(TAG, e.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    GntLog.info(TAG, e.getMessage());
                }
            }
        }

        return true;
    }


    private static boolean createFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Success only means the stream opened and compress returned. The boolean result of
            // compress is not read.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    private static boolean createFile(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(file);
            // Values below 10 are read as tens: 0 becomes 10, 7 becomes 70, and 10 or more
            // passes through unchanged. A caller passing 100 gets full quality, and a caller
            // passing 0 still gets a small nonzero quality.
            quality =  (quality < 10) ? (quality == 0) ? 10 : quality*10 : quality;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    private static boolean createFileWithQuality(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File createTemporalFile(Context context) {
        if (context != null) {
            // The name is fixed, so each call points at the same tmp.jpg and every new copy
            // replaces the previous one. If getExternalCacheDir returns null, the File constructor
            // resolves the name as a relative path.
            return new File(context.getExternalCacheDir(), "tmp.jpg");
        }
        return null;
    }

    /**
     * @param context - Application's context
     * @param inputStream Data to be written to the new created file
     * @return the created file, or null if there is no input stream
     * @throws IOException if reading or writing fails
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream) throws IOException {
        File destination = null;
        // A null stream yields a null result and creates no file.
        if (inputStream != null) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            destination = createTemporalFile(context);
            OutputStream output = new FileOutputStream(destination);
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return destination;
    }

    /**
     *
     * @param bitmap to be compressed
     * @param file - File to be created
     * @param width - Width used for bitmap compression
     * @param factorHeight - A factor to control the height of the bitmap
     */
    public static void createTmpFile(Bitmap bitmap, File file, int width, float factorHeight) {
        try {
            int height;
            if (bitmap != null) {
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // For a landscape bitmap the width stays and the height is scaled. For
                    // example, width 1000 with factor 0.75 gives 1000x750.
                    height = (int) (width * factorHeight);
                } else {
                    // For a portrait or square bitmap the roles swap. The same inputs give
                    // 750x1000, so the long side always keeps the passed width.
                    height = width;
                    width = (int) (width * factorHeight);
                }
            } else {
                // A null bitmap is passed on to scaleBitmap as 0x0. If scaling throws, the
                // original bitmap is kept. The file is still opened and truncated even when
                // nothing is written to it.
                width = 0;
                height = 0;
            }
            bitmap = BitmapUtils.scaleBitmap(bitmap, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(file);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Delete file boolean.
     *
     * @param toBeDeletedFile the to be deleted file
     * @return the boolean
     */
    public static boolean deleteFile(File toBeDeletedFile) {
        // Returns false for null or missing files, without attempting a delete.
        if(toBeDeletedFile != null && toBeDeletedFile.exists()) {
            try {
                return toBeDeletedFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    /**
     * Delete file boolean.
     *
     * @param path the to be deleted file
     * @return the boolean
     */
    public static boolean deleteFile(String path) {
        if(path != null && !path.isEmpty()) {
            try {
                // There is no existence check here; File.delete itself returns false for a missing
                // path.
                return new File(path).delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Checks if the external memory is present
     *
     * @return  boolean
     */
    private static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the available size in the memory storage(External or Internal)
     *
     * @return Number of bytes available on external DO NOT CALL this on devices API below 18
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Both factors are long, so large volumes do not overflow. For example, 1,000,000 free
            // blocks of 4096 bytes gives 4,096,000,000.
            return availableBlocks * blockSize;
        } else {
            return getAvailableInternalMemorySize();
        }
    }

    /**
     * Get the available size in the internal memory storage
     *
     * @return Number of bytes available on internal DO NOT CALL this on devices API below 18
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Gets file.
     *
     * @param context the context
     * @param bitmap the bitmap
     * @return the file
     */
    public static File getFile(Context context, Bitmap bitmap) {
        if(context != null) {
            try {
                File imageFile = getOutputMediaFile(context, MEDIA_TYPE_IMAGE);
                if (imageFile != null) {
                    createFile(bitmap, imageFile);
                    return imageFile;
                } else {
                    ToastUtils.showToast(context,
                            AppUtils.getPoliteText(context, R.string.polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Gets file.
     *
     * @param context the context
     * @param bitmap the bitmap
     * @return the file
     */
    public static File getFile(Context context, Bitmap bitmap, int compression) {
        if(context != null) {
            try {
                File imageFile = getOutputMediaFile(context, MEDIA_TYPE_IMAGE);
                if (imageFile != null) {
                    // The image is encoded once, at the given quality.
                    createFileWithQuality(bitmap, imageFile, compression);
                    return imageFile;
                } else {
                    ToastUtils.showToast(context,
                            AppUtils.getPoliteText(context, R.string.polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Gets file from cache.
     *
     * @param context the context
     * @param bitmap the bitmap
     * @return the file from cache
     */
    public static File getFileFromCache(Context context, Bitmap bitmap) {
        // One fixed name per package means each call replaces the previous cached image. The file
        // is returned even if writing failed.
        File f = new File(context.getApplicationContext().getCacheDir(), "cached" + context.getPackageName() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return f;
    }

    /**
     * Gets file from cache.
     *
     * @param context the context
     * @param bitmap the bitmap
     * @param name the name of the file to be cached
     * @return the file from cache
     */
    public static File getFileFromCache(Context context, Bitmap bitmap, String name) {
        // ".png" is appended to the name, and an existing file with that name is replaced.
        File f = new File(context.getApplicationContext().getCacheDir(), name + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return f;
    }

    /**
     * Gets file height.
     *
     * @param filePath the file path
     * @return the file height
     */
    public static int getFileHeight(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read and no pixels are allocated. If the file cannot be
        // decoded, outHeight is -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);
        return options.outHeight;
    }


    /**
     * Gets file length.
     *
     * @param file the file
     * @return the file length
     */
    public static float getFileLength(File file) {
        float length = 0;
        if (file != null && file.exists()) {
            length = (float) file.length();
            // The size is returned in KiB, so 2048 bytes gives 2.0. A null or missing file gives
            // 0.
            length = length / 1024;
        }
        return length;
    }
    /** @param file
     * @return Exif orientation used in the image rotation
     */
    private static int getFileOrientation(File file) {
        int response = ExifInterface.ORIENTATION_NORMAL;
        if (file != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Only the four plain rotations are passed through. Flipped, transposed or
                // undefined values leave the result at ORIENTATION_NORMAL, as does any read error.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        response = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        response = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        response = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        response = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Gets file width.
     *
     * @param filePath the file path
     * @return the file width
     */
    public static int getFileWidth(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read. If the file cannot be decoded, outWidth is -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);
        return options.outWidth;
    }

    private static long getFreeInternalSpace(){
        long freeSpace = -1;
        try {
            File path = Environment.getDataDirectory();
            freeSpace = path.getFreeSpace();
        } catch (SecurityException e) {
            e.printStackTrace();
            // Returns the same -1 that getFreeSpace starts from, so callers cannot tell a denied
            // read from an unset value.
            return SECURITY_PERMISSION_EXCEPION;
        }
        return freeSpace;
    }

    private static long getFreeSpace(final String fileType) {
        long freeSpace = -1;
        if(isExternalStorageWritable()) {
            try {
                // fileType is one of the Environment.DIRECTORY_* names.
                File file = Environment.getExternalStoragePublicDirectory(fileType);
                freeSpace = file.getFreeSpace();
            } catch (SecurityException e) {
                e.printStackTrace();
                return SECURITY_PERMISSION_EXCEPION;
            }
        }else
            return getFreeInternalSpace();

        return freeSpace;
    }
    /** @param context
     * @param uri
     * @return Path of a temporary copy of the resource, regardless of its authority. e.g. an image from gallery or content provider such as google drive, google photos, etc.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream inputStream = null;
        String imgPath = null;
        if (uri == null) {
            return imgPath;
        }
        // A Uri without an authority returns null. Otherwise the content is copied to the shared
        // temporary file and its path is returned.
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(context, inputStream);
                imgPath = photoFile.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            finally{
                // The source stream is closed here whether or not the copy succeeded.
                if (inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imgPath;
    }


    /**
     * Gets media storage directory.
     *
     * @param context the context
     * @param type the type
     * @return the media storage directory
     */
    public static File getMediaStorageDirectory(Context context, int type) {
        String environmentDirectory = Environment.DIRECTORY_DOWNLOADS;
        File mediaStorageDir;
        // Any type other than the three constants falls back to the Downloads directory.
        switch (type){
            case MEDIA_TYPE_IMAGE:
                environmentDirectory = Environment.DIRECTORY_PICTURES;
                break;
            case MEDIA_TYPE_VIDEO:
                environmentDirectory = Environment.DIRECTORY_MOVIES;
                break;
            case MEDIA_TYPE_AUDIO:
                environmentDirectory = Environment.DIRECTORY_MUSIC;
                break;
        }
        // Without mounted external storage, files go to the app's private files directory instead.
        // Either way they land in a subfolder named by app_name.
        if(isExternalStorageWritable()){
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(environmentDirectory), context
                    .getString(R.string.app_name));
        }else {
            mediaStorageDir = new File(context.getFilesDir(), context
                    .getString(R.string.app_name));
        }

        if (!mediaStorageDir.exists()){
            // A null return means the folder could neither be found nor created. Every caller that
            // builds a file name checks for this.
            if (!mediaStorageDir.mkdirs()){
                GntLog.debug("failed to create directory");
                return null;
            }
        }
        return mediaStorageDir;
    }

    /** @param context
     * @param type image, audio or video
     * @return File with generated name to store data within the application
     */
    public static File getOutputMediaFile(Context context, int type) {
        File mediaStorageDir = getMediaStorageDirectory(context, type);
        File mediaFile = null;
        // Create a media file name
        String timeStamp = DateTimeFormatUtils.getCurrentTimeStamp("yyyyMMdd_HHmmss");
        if (mediaStorageDir != null){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }


    /**
     * Gets output media file.
     *
     * @param context the context
     * @param fileName the file name
     * @param type the type
     * @return the output media file
     */
    public static File getOutputMediaFile(Context context, String fileName, int type) {
        File mediaStorageDir = getMediaStorageDirectory(context, type);
        File mediaFile = null;
        // Create a media file name
        String timeStamp = DateTimeFormatUtils.getCurrentTimeStamp("yyyyMMdd_HHmmss");
        if (mediaStorageDir != null) {
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + timeStamp
                        + "_" + fileName + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + timeStamp + "_" + fileName + ".mp4");
            } else if (type == MEDIA_TYPE_AUDIO) {
                // Audio names carry no timestamp, so saving the same fileName again replaces the
                // earlier file.
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + fileName + ".mp3");
            }
        } else {
            // For an unknown type the directory is still resolved or created, but the result is
            // null because no branch matches.
            return null;
        }
        return mediaFile;
    }


    /**
     * Gets the actual path to a file.
     *
     * @param context the context
     * @param uri the selected image uri
     * @return image path
     */
    public static String getPath(Context context, Uri uri) {
        String selectedImagePath = null;
        if(context != null) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // This throws IllegalArgumentException if the provider has no DATA column. Only
                // the first row is read.
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        selectedImagePath = cursor.getString(column_index);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return selectedImagePath;
    }

    /**
     * Gets tmp file.
     *
     * @param context the context
     * @param bitmap the bitmap
     * @param compression the compression
     * @param prefix the prefix
     * @return the file
     */
    public static File getTmpFile(Context context, Bitmap bitmap, int compression, String prefix) {
        if(context != null) {
            try {
                File tmpFile = getTmpOutputMediaFile(context, MEDIA_TYPE_IMAGE, prefix);
                if (tmpFile != null) {
                    // This writes into the public media directory returned by
                    // getTmpOutputMediaFile, and the prefix is placed before "IMG_".
                    createFile(compressBitmap(bitmap, compression), tmpFile);
                    return tmpFile;
                } else {
                    ToastUtils.showToast(context,
                            AppUtils.getPoliteText(context, R.string.polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gets tmp file.
     *
     * @param context the context
     * @param uri the source file
     * @return the tmp file
     */
    public static File getTmpFile(Context context, File uri) {
        File tmpFile;
        if(context != null) {
            String path = context.getFilesDir().getAbsolutePath() + File.separator;
            String timeStamp = DateTimeFormatUtils.getCurrentTimeStamp("yyyyMMdd_HHmmss");
            tmpFile = new File(path + "TMP_" + timeStamp + ".jpg");
            FileChannel src = null;
            FileChannel dst = null;
            try {
                // On API 26 and above, Files.copy replaces an existing target. If the copy fails,
                // the catch below returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return Files.copy(uri.toPath(), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
                }
                // Below API 26 the copy goes through file channels, and both channels are closed
                // in the finally block.
                src = new FileInputStream(uri).getChannel();
                dst = new FileOutputStream(tmpFile).getChannel();
                dst.transferFrom(src, 0, src.size());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (src != null) {
                    try {
                        src.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (dst != null) {
                    try {
                        dst.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // Without a context this returns an empty-path File rather than null.
            tmpFile = new File("");
        }

        return tmpFile;
    }

    /**
     * Gets tmp output media file.
     *
     * @param context the context
     * @param type the type
     * @param prefix the prefix
     * @return the tmp output media file
     */
    private static File getTmpOutputMediaFile(Context context, int type, String prefix) {
        File mediaStorageDir = getMediaStorageDirectory(context, type);
        File mediaFile = null;
        // Create a media file name
        String timeStamp = DateTimeFormatUtils.getCurrentTimeStamp("yyyyMMdd_HHmmss");
        if (mediaStorageDir != null) {
            // String concatenation turns a null prefix into the text "null".
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + prefix + "IMG_" + timeStamp + ".jpg");
        }
        return mediaFile;
    }


    /**
     * Get the total memory of the external(if present) or Internal storage size
     *
     * @return Total number of bytes of the storage DO NOT CALL this on devices API below 18
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalMemory() {
        StatFs statFs;
        if(isExternalStorageWritable()) {
            // The total is measured on the volume holding the public Pictures directory, or on the
            // data volume when external storage is not mounted.
            statFs = new StatFs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        }else {
            statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        }
        return statFs.getBlockCountLong()* statFs.getBlockSizeLong();
    }

    /**
     * Checks the external storage state
     *
     * @return True if mounted storage is present
     */
    public static boolean isExternalStorageWritable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * returns if there is enough available space(above 1%) on mounted external memory, true if no external storage is mounted
     *
     * @return True if there is enough available memory on mounted external storage
     */
    public static boolean isMemoryAvailable() {
        if(isExternalStorageWritable()) {
            // The threshold is 1% of the total size. For example, a 64,000,000,000 byte volume
            // needs more than 640,000,000 free bytes for this to return true.
            long totalMemory = ((long) (getTotalMemory() * MEMORY_THRESHOLD));
            long freeExternalMemory = 0;
            try {
                freeExternalMemory = getAvailableExternalMemorySize();
            } catch (SecurityException e) {
                // A SecurityException leaves the free size at 0, so the check then reports false.
                e.printStackTrace();
            }

            return freeExternalMemory > totalMemory;
        }
        // When no external storage is mounted, no check is made and memory counts as available.
        return true;
    }

    /**
     * Register connection receiver.
     *
     * @param context the context
     * @return the broadcast receiver
     */
    private static BroadcastReceiver registerConnectionReceiver(Context context) {
        // Returns null if registration fails. unregisterConnectionReceiver skips a null receiver.
        BroadcastReceiver br = null;
        try {
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context,
                                      Intent intent) {
                    // The flag is static and shared by every download in the process. It only
                    // changes when a connectivity broadcast arrives, so it keeps the value from
                    // the last broadcast received.
                    noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                }
            };
            IntentFilter iF = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(br, iF);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return br;
    }

    /**
     * Remove image from gallery.
     *
     * @param filePath the file path
     * @param context the context
     */
    public static void removeImageFromGallery(final String filePath, Context context) {
        if(filePath != null && !filePath.isEmpty()) {
            // The listener ignores the result. Scanning a path that no longer exists lets the
            // media store drop its entry.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // Do nothing
                        }
                    });
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.deletion_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolve orientation int.
     *
     * @param orientation the orientation
     * @return the int
     */
    private static int resolveOrientation(int orientation){
        // Maps rotation in degrees to EXIF codes. For example, 90 becomes ORIENTATION_ROTATE_90,
        // while any other angle such as 45 or -90 becomes ORIENTATION_UNDEFINED.
        switch (orientation){
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            case 0:
                return ExifInterface.ORIENTATION_NORMAL;
            default:
                return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Method to create a new generated audio file
     *
     * @param context should be the context of the Activity
     * @param url should be the fully qualified URL
     * @param fileName the file name
     * @param mediaSaveCallback the media save callback
     */
    public static void saveAudio(Context context, String url, String fileName, SaveCallback mediaSaveCallback) {
        BroadcastReceiver br = null;
        try {
            File audioFile = getOutputMediaFile(context, fileName, MEDIA_TYPE_AUDIO);

            // register a listener to check when there is no connectivity
            br = registerConnectionReceiver(context);

            // The download runs on the calling thread, and the platform rejects network access on
            // the main thread. The receiver is registered before the download so that connectivity
            // changes during the copy can cut it short.
            if (AppUtils.isNetworkAvailable(context)) {
                GntLog.info(TAG, "Network available");
                if (createAudioFile(audioFile, url)) {
                    mediaSaveCallback.onSuccess();
                } else {
                    mediaSaveCallback.onError();
                }
            }else{
                GntLog.info(TAG, "Network not available");
                mediaSaveCallback.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaSaveCallback.onError();
        } finally {
            // unregister connection
            unregisterConnectionReceiver(context, br);
        }
    }

    /** @param context - Application context
     * @param file - Should contain the image to be saved
     */
    public static void saveImage(Context context, Bitmap file) {
        if(context != null) {
            try {

                File imageFile = getOutputMediaFile(context, MEDIA_TYPE_IMAGE);
                if (imageFile != null) {
                    createFile(file, imageFile);
                    String filePath = imageFile.getAbsolutePath();
                    // The gallery scan is only requested when WRITE_EXTERNAL_STORAGE is granted.
                    // The file is written either way.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // The application context is passed so the broadcast does not depend on
                        // the calling activity staying alive.
                        addImageToGallery(filePath, context.getApplicationContext());
                    }
                } else {
                    ToastUtils.showToast(context,
                            AppUtils.getPoliteText(context, R.string.polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Save image.
     *
     * @param context the context
     * @param file the file
     * @param mediaSaveCallback the media save callback
     */
    public static void saveImage(Context context, Bitmap file, SaveCallback mediaSaveCallback) {
        try {
            File imageFile = getOutputMediaFile(context, MEDIA_TYPE_IMAGE);
            if (imageFile != null) {
                // onSuccess follows only when createFile reports that the image was written.
                if (createFile(file, imageFile)) {
                    addImageToGallery(imageFile.getAbsolutePath(), context.getApplicationContext());
                    mediaSaveCallback.onSuccess();
                } else {
                    mediaSaveCallback.onError();
                }
            }else{
                mediaSaveCallback.onError();
                GntLog.info(TAG, "Network not available");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaSaveCallback.onError();
        }
    }

    /**
     * Save image and get file.
     *
     * @param context the context
     * @param orientation the orientation
     * @param file the file
     * @return the file
     */
    public static File saveImageAndGetFile(Context context, int orientation, Bitmap file) {
        if(context != null) {
            try {
                File imageFile = getOutputMediaFile(context, MEDIA_TYPE_IMAGE);
                if (imageFile != null) {
                    // Quality 100 passes unchanged through the tens mapping in createFile.
                    createFile(file, imageFile, 100);
                    String filePath = imageFile.getAbsolutePath();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        addImageToGallery(filePath , context.getApplicationContext(), orientation);
                    }
                    return imageFile;
                } else {
                    ToastUtils.showToast(context,
                            AppUtils.getPoliteText(context, R.string.polite_error_image_saved, R.string.error_image_saved), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Save image and get file.
     *
     * @param context the context
     * @param file the file
     * @param compression the compression
     * @return the file
     */
    public static File saveImageAndGetFile(Context context, Bitmap file, int compression) {
        if(context != null) {
            try {
                File imageFile = getOutputMediaFile(context, MEDIA_TYPE_IMAGE);
                if (imageFile != null) {
                    // Here compression goes through the tens mapping, so 8 gives quality 80.
                    createFile(file, imageFile, compression);
                    addImageToGallery(imageFile.getAbsolutePath(), context.getApplicationContext());
                } else {
                    // This log text does not reflect the cause; a null file here means the storage
                    // directory could not be created.
                    GntLog.info(TAG, "Network not available");
                }

                // This returns null when no storage directory could be made, and the file
                // otherwise.
                return imageFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static void saveText(Context context) {

    }

    public static void saveVideo(Context context) {

    }


    /**
     * Sets file orientation.
     *
     * @param fromFile the from file
     * @param toFile the to file
     */
    public static void setFileOrientation(File fromFile, File toFile) {
        // 1 is the EXIF code for normal orientation.
        int orientation = 1; //Default orientation when no other is provided

        if(fromFile != null && !fromFile.getAbsolutePath().isEmpty()) {
            // The source's rotation is copied onto the target, so toFile must be non-null and a
            // format ExifInterface can write.
            orientation = getFileOrientation(fromFile);
        }

        try {
            ExifInterface exifInterface = new ExifInterface(toFile.getPath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister connection receiver.
     *
     * @param context the context
     * @param br the br
     */
    private static void unregisterConnectionReceiver(Context context, BroadcastReceiver br) {
        if(context != null && br != null) {
            context.unregisterReceiver(br);
        }
    }

    public interface SaveCallback {
        /**
         * On success.
         */
        void onSuccess();

        /**
         * On error.
         */
        void onError();
    }
}
