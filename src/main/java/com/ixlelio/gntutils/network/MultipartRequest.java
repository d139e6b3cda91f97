/*
 * Builds a Volley POST whose body is a multipart form. Each constructor stores one kind of upload
 * map together with text fields, then assembles the whole entity at once. The upload map holds
 * JPEG-encoded bitmaps, PNG-typed files, or video files where the key "file" is typed as JPEG.
 * Byte totals gathered during assembly size a ProgressOutputStream, which getBody wraps around an
 * in-memory buffer so the listener sees running counts while the entity is serialized. The
 * response bytes are decoded to a string and handed to the success listener.
 */
package com.ixlelio.gntutils.network;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.ixlelio.gntutils.GntLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

/**
 * The multipart request.
 */
public class MultipartRequest extends Request<String> {
    private final String TAG = MultipartRequest.class.getSimpleName();
    private final Response.Listener<String> mListener;
    /**
     * Text fields. Only the key "message" is sent with an explicit UTF-8 text/plain type.
     */
    private final Map<String, String> mOptions;
    private final MultipartProgressListener mMultipartProgressListener;
    /**
     * Each constructor sets one of these three maps from its argument and the other two to null,
     * so buildMultipartEntity adds file parts of a single kind.
     */
    private final Map<String, Bitmap> mBitmaps;
    private final Map<String, File> mFiles;
    private final Map<String, File> mVideoFiles;

    /**
     * Created at field initialization, before any constructor body runs, so each constructor can
     * configure it and then build it once into mHttpEntity.
     */
    private MultipartEntityBuilder mEntity = MultipartEntityBuilder.create();
    private HttpEntity mHttpEntity;
    /**
     * mFileLength sums file sizes in bytes; mBitmapLength sums encoded bitmap sizes in bytes.
     * getBody reports progress only when one of them is nonzero.
     */
    private long mFileLength = 0;
    /**
     * Each constructor fills only one upload map, so at most one of the two lengths ends up
     * nonzero.
     */
    private int mBitmapLength = 0;

    /**
     * Video upload. Note that url and videoFiles come last in this overload.
     */
    public MultipartRequest(final Response.ErrorListener errorListener,
                            final Response.Listener<String> successListener,
                            final Map<String, String> options,
                            final MultipartProgressListener multipartProgressListener,
                            final String url,
                            final Map<String, File> videoFiles) {

        super(Method.POST, url, errorListener);
        mListener = successListener;
        mVideoFiles = videoFiles;
        mOptions = options;
        mMultipartProgressListener = multipartProgressListener;
        mBitmaps = null;
        mFiles = null;

        mEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // If the UTF-8 lookup throws, the stack trace is printed and the builder keeps its
            // default charset.
            mEntity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buildMultipartEntity();
        // getBody and getBodyContentType both read this one instance, so the boundary in the
        // content type matches the written body.
        mHttpEntity = mEntity.build();
    }

    /**
     * Image-file upload. Every file is typed image/png and sent under its own file name.
     */
    public MultipartRequest(final Response.ErrorListener errorListener,
                            final Response.Listener<String> successListener,
                            final Map<String, File> files,
                            final Map<String, String> options,
                            final MultipartProgressListener multipartProgressListener,
                            final String url) {

        super(Method.POST, url, errorListener);
        mListener = successListener;
        mFiles = files;
        mOptions = options;
        mMultipartProgressListener = multipartProgressListener;
        mBitmaps = null;
        mVideoFiles = null;

        mEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mEntity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buildMultipartEntity();
        mHttpEntity = mEntity.build();
    }

    /**
     * Bitmap upload. The url comes first in this overload.
     */
    public MultipartRequest(final String url, final Response.ErrorListener errorListener,
                            final Response.Listener<String> successListener,
                            final Map<String, Bitmap> bitmaps, final Map<String, String> options,
                            final MultipartProgressListener multipartProgListener) {
        super(Method.POST, url, errorListener);
        mListener = successListener;
        mBitmaps = bitmaps;
        mOptions = options;
        mMultipartProgressListener = multipartProgListener;
        mFiles = null;
        mVideoFiles = null;

        mEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mEntity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buildMultipartEntity();
        mHttpEntity = mEntity.build();
    }

    private void buildMultipartEntity() {
        if (mBitmaps != null) {
            for (Map.Entry<String, Bitmap> entry : mBitmaps.entrySet()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is encoded as JPEG at quality 100 into a memory array that the entity
                // keeps. Every bitmap part uses the same file name, img1.jpeg.
                entry.getValue().compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();

                mEntity.addBinaryBody(entry.getKey(), data, ContentType.create("image/jpeg"), "img1.jpeg");
                // Encoded byte sizes are summed, so progress is a share of all bitmap bytes.
                mBitmapLength += data.length;
            }
        }

        if (mFiles != null) {
            for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                mEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), ContentType.create("image/png"), entry.getValue().getName()));
                // The size comes from File.length() at build time, which is 0 for a missing file.
                mFileLength += entry.getValue().length();
            }
        }

        if (mVideoFiles != null) {
            for (Map.Entry<String, File> entry : mVideoFiles.entrySet()) {
                // The key "file" is typed image/jpeg and every other key video/mp4. Both kinds add
                // to mFileLength.
                if (entry.getKey().equals("file")) {
                    mEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), ContentType.create("image/jpeg"), entry.getValue().getName()));
                } else {
                    mEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), ContentType.create("video/mp4"), entry.getValue().getName()));
                }
                mFileLength += entry.getValue().length();
            }
        }

        if (mOptions != null) {
            for (Map.Entry<String, String> entry : mOptions.entrySet()) {
                if (entry.getKey().equals("message")) {
                    mEntity.addTextBody(entry.getKey(), entry.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
                } else {
                    // Fields other than "message" use the builder's default text content type.
                    mEntity.addTextBody(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    protected void deliverResponse(final String response) {
        // Passes the string decoded in parseNetworkResponse to the success listener.
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // The whole body is serialized into memory on each call, and the returned array is what
        // gets sent.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // The progress total is the file sum if nonzero, else the bitmap sum. When both are 0
            // (only text fields or empty files), the entity is written with no progress reporting,
            // which also keeps ProgressOutputStream from dividing by zero.
            if (mFileLength != 0) {
                mHttpEntity.writeTo(new ProgressOutputStream(bos, mFileLength, mMultipartProgressListener));
            }
            else if (mBitmapLength != 0) {
                mHttpEntity.writeTo(new ProgressOutputStream(bos, mBitmapLength, mMultipartProgressListener));
            } else {
                mHttpEntity.writeTo(bos);
            }

            try {
                // Logs the full body decoded with the platform default charset. An
                // OutOfMemoryError here is caught so the upload still goes ahead.
                String data = new String(bos.toByteArray());
                GntLog.debug(TAG, data);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If this copy runs out of memory, or writing threw IOException, control falls
                // through to the empty array returned at the end.
                return bos.toByteArray();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (final IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            e.printStackTrace();
        }

        return new byte[0];
    }

    @Override
    public String getBodyContentType() {
        // Carries the boundary of mHttpEntity, so it must come from the same entity that getBody
        // writes.
        return mHttpEntity.getContentType().getValue();
    }

    @Override
    public Response<String> parseNetworkResponse(final NetworkResponse response) {
        try {
            // The status code is only logged and does not change the result.
            String status = String.valueOf(response.statusCode);
            GntLog.debug("Status Code: " + status);
            return Response.success(new String(response.data, "UTF-8"), getCacheEntry());
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            // Decoding as UTF-8 failed, so the bytes are decoded with the platform default charset
            // instead.
            return Response.success(new String(response.data), getCacheEntry());
        }
    }

    /**
     * The Interface MultipartProgressListener.
     */
    public interface MultipartProgressListener {
        /**
         * Receives the running byte count and an integer percent of the expected total.
         */
        void transferred(long transfered, int progress);
    }

    /**
     * The Class ProgressOutputStream.
     */
    static final class ProgressOutputStream extends FilterOutputStream {

        private final MultipartProgressListener mProgListener;
        private long mTransferred;
        private long mFileLength;

        /**
         * fileLength divides every progress value. getBody creates this stream only with a nonzero
         * length.
         */
        private ProgressOutputStream(OutputStream outstream, long fileLength, MultipartProgressListener progListener) {
            super(outstream);
            mFileLength = fileLength;
            mProgListener = progListener;
            mTransferred = 0;
        }

        @Override
        public final void write(int oneByte) throws IOException {
            try {
                out.write(oneByte);
                // With no listener the count is not advanced, because nothing reads it.
                if (mProgListener != null) {
                    mTransferred++;
                    // Integer percent, e.g. 512 bytes transferred of 2048 gives 51200 / 2048 = 25.
                    // The product is a long, so large totals do not overflow before the division.
                    final int progress = (int) ((mTransferred * 100) / mFileLength);
                    mProgListener.transferred(mTransferred, progress);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Wrapping the error as an IOException lets the IOException handler in getBody
                // turn a memory failure into an empty body.
                throw new IOException(e);
            }
        }

        @Override
        public final void write(byte[] buffer, int offset, int count)
                throws IOException {
            try {
                out.write(buffer, offset, count);
                if (mProgListener != null) {
                    // Counts by chunk, so the listener fires once per buffered write rather than
                    // once per byte.
                    mTransferred += count;
                    final int progress = (int) ((mTransferred * 100) / mFileLength);
                    mProgListener.transferred(mTransferred, progress);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }
    }
}
