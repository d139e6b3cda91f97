package com.ixlelio.gntutils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {

    private static final String TAG = "a";
    /**
     * Appended to file names so thumbnails created in the same second get distinct names.
     */
    private static int COUNTER;

    /**
     * Mehode um aus einem Video ein Thumbnail zu erstellen
     * @param context Context
     * @param video Video
     * @return Thumbnail-Datei, oder null ohne Context
     */
    public static File createThumbnailFromVideo(Context context, File video) {
        // Incremented even when context is null and nothing is created.
        COUNTER++;
        if(context != null) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(new Date());
            File thumbnailFile = new File(context.getCacheDir(), timeStamp + "_Thumbnail" + COUNTER);
            try {
                // The file is created before decoding. It is returned empty if the video is null,
                // yields no frame, or writing fails.
                thumbnailFile.createNewFile();
                if(video != null && !video.getAbsolutePath().isEmpty()) {
                    Bitmap bm = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bm != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // JPEG at quality 75 out of 100.
                        bm.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(thumbnailFile);
                            fos.write(bitmapdata);
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    // Flush and close have separate try blocks, so a failed flush
                                    // still leads to close.
                                    fos.flush();
                                } catch (java.io.IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            return thumbnailFile;
        } else {
            return null;
        }
    }

    /**
     * Liefert die Länge von einem Video
     * @param video Pfad zum Video
     * @return Länge in Sekunden
     */
    public static int getDuration(String video) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            // Metadata duration is in milliseconds, and integer division truncates: 2999 ms gives
            // 2. Missing metadata or any failure returns 0.
            duration = (int)Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Es wird ein File Objekt vom Thumbnail zurückgeliefert
     * @param context Context
     * @param path Es wird entweder der Path vom Thumbnail oder vom Video benötigt (Der Path vom Thumbnail hat Vorrang)
     * @param videoPath Path vom Video
     * @return File
     */
    public static File getThumbnail(Context context, String path, String videoPath) {
        // A null context or path returns null. A non-empty path is returned as a File without
        // checking that it exists; an empty one makes a thumbnail from the video.
        if(context != null && path != null) {
            if(!path.isEmpty()) {
                return new File(path);
            } else {
                try {
                    return createThumbnailFromVideo(context, new File(videoPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static int getVideoWidth(String video) {
        int width = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            // Width comes from a decoded frame rather than metadata. Any failure, including no
            // frame, returns 0.
            width = retriever.getFrameAtTime().getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    public static int getVideoHeight(String video) {
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            // Same as getVideoWidth: any failure returns 0.
            height = retriever.getFrameAtTime().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }
}
