package com.ixlelio.wsutils.objects;

import android.graphics.Matrix;

import java.io.File;

/**
 * Settings object for Camera
 */

public class CamSettings {

    /**
     * Values for mode. setMode stores any int, and the default 0 equals MODE_FULLSCREEN.
     */
    public static final int MODE_FULLSCREEN = 0;
    public static final int MODE_SQUARE = 1;

    private static final String TAG = CamSettings.class.getName();

    private String container = "";
    private String object_type = "";
    private int camera_id = 0;
    private int display_orientation = 0;
    private String description = "";
    private String screen_name = "";
    private String tag = "";
    /**
     * Default quality is 100. The default target is 400 by 400 with target_size 400, and ratio 1
     * matches that width-to-height.
     */
    private int quality = 100;
    private int target_size = 400;
    private float ratio = 1;
    /**
     * The origin size stays 0 until set. Code that divides by these values needs them set first.
     */
    private int origin_width = 0;
    private int origin_height = 0;
    private int target_width = 400;
    private int target_height = 400;
    private int mode = 0;
    /**
     * Held as a string, not a boolean. The default is "0", and isAuto_feature returns "" after a
     * null is set.
     */
    private String auto_feature = "0";
    /**
     * overlay_file and matrix have no default. Their getters return null until set, unlike the
     * string getters.
     */
    private File overlay_file;
    private Matrix matrix;
    private String color = "";
    private String message_key = "";

    /**
     * Default constructor
     */
    public CamSettings() {
    }

    /**
     * Gets the camera id
     *
     * @return Camera id
     */
    public int getCamera_id() {
        return camera_id;
    }


    /**
     * Returns the color value
     *
     * @return Color
     */
    public String getColor() {
        if (color == null) return "";
        return color;
    }

    /**
     * Returns the container if used
     *
     * @return Container
     */
    public String getContainer() {
        if (container == null) return "";
        return container;
    }

    /**
     * Returns the description if used
     *
     * @return Description
     */
    public String getDescription() {
        if (description == null) return "";
        return description;
    }

    /**
     * Returns the display orientation
     *
     * @return Display Orientation
     */
    public int getDisplay_orientation() {
        return display_orientation;
    }

    /**
     * Returns the matrix for the image transformation
     *
     * @return Matrix
     */
    public Matrix getMatrix() {
        // Returns the same Matrix instance given to setMatrix. Changes the caller makes to it
        // affect this object.
        return matrix;
    }

    /**
     * Returns the message key
     *
     * @return Message Key
     */
    public String getMessage_key() {
        if (message_key == null) return "";
        return message_key;
    }

    /**
     * Returns the mode (Fullscreen or Square)
     *
     * @return Fullscreen or Square as integer constant
     */
    public int getMode() {
        // One of MODE_FULLSCREEN or MODE_SQUARE when set through the constants. Other ints pass
        // through unchanged.
        return mode;
    }

    /**
     * Returns the type of the object
     *
     * @return Type of the object as string
     */
    public String getObject_type() {
        if (object_type == null) return "";
        return object_type;
    }

    /**
     * Returns the origin height
     *
     * @return Origin height
     */
    public int getOrigin_height() {
        return origin_height;
    }

    /**
     * Returns the origin width
     *
     * @return Origin width
     */
    public int getOrigin_width() {
        return origin_width;
    }

    /**
     * Returns the overlay file
     *
     * @return Overlay file
     */
    public File getOverlay_file() {
        // Null until setOverlay_file is called.
        return overlay_file;
    }


    /**
     * Returns the quality factor
     *
     * @return Quality factor
     */
    public int getQuality() {
        return quality;
    }

    /**
     * Returns the ratio
     *
     * @return Ratio
     */
    public float getRatio() {
        return ratio;
    }

    /**
     * Returns the screenname
     *
     * @return Screenname
     */
    public String getScreen_name() {
        if (screen_name == null) return "";
        return screen_name;
    }

    /**
     * Returns the tag
     *
     * @return Tag
     */
    public String getTag() {
        if (tag == null) return "";
        return tag;
    }

    /**
     * Returns the Height
     *
     * @return Height
     */
    public int getTarget_height() {
        return target_height;
    }

    /**
     * Returns the image target size
     *
     * @return Image target size
     */
    public int getTarget_size() {
        return target_size;
    }

    /**
     * Returns the Width
     *
     * @return Width
     */
    public int getTarget_width() {
        return target_width;
    }

    /**
     * Returns the Auto Feature setting
     *
     * @return Auto Feature setting
     */
    public String isAuto_feature() {
        // Returns the stored text as is. Callers compare it as a string, e.g. against the default
        // "0".
        if (auto_feature == null) return "";
        return auto_feature;
    }

    /**
     * Sets the auto feature
     *
     * @param auto_feature Auto Feature
     */
    public void setAuto_feature(String auto_feature) {
        this.auto_feature = auto_feature;
    }

    /**
     * Sets the camera id
     *
     * @param camera_id Camera id
     */
    public void setCamera_id(int camera_id) {
        this.camera_id = camera_id;
    }

    /**
     * Sets the color value
     *
     * @param color Color
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Sets the container
     *
     * @param container Container
     */
    public void setContainer(String container) {
        this.container = container;
    }

    /**
     * Sets the description
     *
     * @param description Description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the display orientation
     *
     * @param display_orientation Display Orientation
     */
    public void setDisplay_orientation(int display_orientation) {
        this.display_orientation = display_orientation;
    }

    /**
     * Sets the matrix
     *
     * @param matrix Matrix
     */
    public void setMatrix(Matrix matrix) {
        // Stores the reference without copying, so later changes to the passed Matrix show through
        // getMatrix.
        this.matrix = matrix;
    }

    /**
     * Sets the message key
     *
     * @param message_key Message Key
     */
    public void setMessage_key(String message_key) {
        this.message_key = message_key;
    }

    /**
     * Sets the mode
     *
     * @param mode Mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets the object type
     *
     * @param object_type Object Type
     */
    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    /**
     * Sets the origin height
     *
     * @param origin_height Origin height
     */
    public void setOrigin_height(int origin_height) {
        this.origin_height = origin_height;
    }

    /**
     * Sets the origin width
     *
     * @param origin_width Origin width
     */
    public void setOrigin_width(int origin_width) {
        this.origin_width = origin_width;
    }

    /**
     * Sets the overlay file
     *
     * @param overlay_file Overlay file
     */
    public void setOverlay_file(File overlay_file) {
        this.overlay_file = overlay_file;
    }

    /**
     * Sets the quality
     *
     * @param quality Quality
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Sets the ratio
     *
     * @param ratio Ratio
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Sets the screenname
     *
     * @param screenname Screenname
     */
    public void setScreenname(String screenname) {
        // Writes screen_name, which getScreen_name returns. The setter and getter are named
        // differently.
        this.screen_name = screenname;
    }

    /**
     * Sets the tag
     *
     * @param tag Tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sets the target height
     *
     * @param target_height Target height
     */
    public void setTarget_height(int target_height) {
        this.target_height = target_height;
    }

    /**
     * Sets the target size
     *
     * @param target_size Target size
     */
    public void setTarget_size(int target_size) {
        this.target_size = target_size;
    }

    /**
     * Sets the target width
     *
     * @param target_width Target width
     */
    public void setTarget_width(int target_width) {
        this.target_width = target_width;
    }

    @Override
    public String toString() {
        // Prints raw values, so nulls appear as "null". overlay_file and matrix print through
        // their own toString.
        return "CamSettings {" +
                "container='" + container + '\'' +
                ", object_type='" + object_type + '\'' +
                ", camera_id='" + camera_id + '\'' +
                ", display_orientation='" + display_orientation + '\'' +
                ", description='" + description + '\'' +
                ", screen_name='" + screen_name + '\'' +
                ", tag='" + tag + '\'' +
                ", quality='" + quality + '\'' +
                ", target_size='" + target_size + '\'' +
                ", ratio='" + ratio + '\'' +
                ", origin_width='" + origin_width + '\'' +
                ", origin_height='" + origin_height + '\'' +
                ", target_width='" + target_width + '\'' +
                ", target_height='" + target_height + '\'' +
                ", mode='" + mode + '\'' +
                ", auto_feature='" + auto_feature + '\'' +
                ", overlay_file='" + overlay_file + '\'' +
                ", matrix='" + matrix + '\'' +
                ", color='" + color + '\'' +
                ", message_key='" + message_key + '\'' +
                '}';
    }
}
