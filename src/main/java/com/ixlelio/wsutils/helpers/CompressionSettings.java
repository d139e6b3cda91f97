package com.ixlelio.wsutils.helpers;

/**
 * These are process-wide mutable statics. A change is seen by all callers and is not persisted.
 */
public class CompressionSettings {
    private static final String TAG = "b";
    public static final float COMPRESSION_THRESHOLD = 10;

    //COMPRESS is a flag to activate or deactivate compression
    public static boolean COMPRESS = true;
    /*
    * TEST_MODE is a flag to activate a test mode
    * */
    public static boolean TEST_MODE = false;
}
