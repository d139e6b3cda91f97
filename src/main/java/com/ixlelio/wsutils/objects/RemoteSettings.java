/*
 * Holds remote configuration: a title, a container, an auto-feature flag, a General block of
 * voting and gallery flags, and a Remote block with separate settings for picture (PIC), SPIC,
 * text (TXT) and video (VID) content. Callers read nested values through chains such as
 * getRemote().getVID().getProfile(). They then pass the profile string to the static
 * getCamcorderProfile to get the Android CamcorderProfile quality constant. Getters replace null
 * or out-of-range stored values with defaults, so readers see usable values even when fields were
 * never set. The nested classes are inner (non-static) classes, so each instance is tied to an
 * enclosing RemoteSettings or Remote object.
 */
package com.ixlelio.wsutils.objects;

import android.media.CamcorderProfile;
import android.os.Build;

import androidx.annotation.NonNull;

public class RemoteSettings {

    private static final String TAG = RemoteSettings.class.getCanonicalName();

    /**
     * Orientation names a caller can store through PIC.setOrientation or VID.setOrientation; those
     * setters accept any string and do not check it against these values, and the stored default
     * is an empty string.
     */
    public static final String ORIENTATION_TYPE_ALL = "all";
    public static final String ORIENTATION_TYPE_LANDSCAPE = "landscape";
    public static final String ORIENTATION_TYPE_PORTRAIT = "portrait";

    /**
     * Quality keys understood by getCamcorderProfile; VID stores one of these as its profile and
     * defaults to QUALITY_HIGH.
     */
    public static final String QUALITY_1080P = "quality_1080p";
    public static final String QUALITY_2160P = "quality_2160p";
    public static final String QUALITY_720P = "quality_720p";
    public static final String QUALITY_480P = "quality_480p";
    public static final String QUALITY_CIF = "quality_cif";
    public static final String QUALITY_QCIF = "quality_qcif";
    public static final String QUALITY_QVGA = "quality_qvga";
    public static final String QUALITY_LOW = "quality_low";
    public static final String QUALITY_HIGH = "quality_high";


    /**
     * Maps a quality key to a CamcorderProfile constant by exact, case-sensitive string match.
     * Null input, an unknown key such as "1080p" and QUALITY_HIGH all give
     * CamcorderProfile.QUALITY_HIGH.
     */
    public static int getCamcorderProfile(String quality) {
        if (quality == null) return CamcorderProfile.QUALITY_HIGH;
        switch (quality) {
            // On API levels below LOLLIPOP the case has no return, so control falls into the
            // QUALITY_1080P case: "quality_2160p" on API 19 yields CamcorderProfile.QUALITY_1080P.
            case QUALITY_2160P:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return CamcorderProfile.QUALITY_2160P;
            case QUALITY_1080P:
                return CamcorderProfile.QUALITY_1080P;
            case QUALITY_720P:
                return CamcorderProfile.QUALITY_720P;
            case QUALITY_480P:
                return CamcorderProfile.QUALITY_480P;
            case QUALITY_CIF:
                return CamcorderProfile.QUALITY_CIF;
            case QUALITY_QCIF:
                return CamcorderProfile.QUALITY_QCIF;
            case QUALITY_QVGA:
                return CamcorderProfile.QUALITY_QVGA;
            case QUALITY_HIGH:
                return CamcorderProfile.QUALITY_HIGH;
            case QUALITY_LOW:
                return CamcorderProfile.QUALITY_LOW;
            // Any key not listed above, including an empty string, falls back to the high-quality
            // profile.
            default:
                return CamcorderProfile.QUALITY_HIGH;
        }
    }

    /**
     * The setters accept null for these strings, but getTitle and getContainer turn null into an
     * empty string.
     */
    private String title = "";
    private String container = "";
    private boolean autofeature = false;
    /**
     * General and Remote stay null until they are set. The remote field is public, so it can also
     * be assigned directly, bypassing setRemote.
     */
    private General general;
    public Remote remote;

    public String getContainer() {
        return container == null ? "" : container;
    }

    /**
     * When general is null, a new default General is returned but not stored, so changes made to
     * that object are lost unless it is passed to setGeneral.
     */
    public General getGeneral() {
        return general == null ? new General() : general;
    }

    /**
     * Same as getGeneral: the default Remote built here is not kept, so a second call returns
     * another fresh instance and its lazily created PIC, SPIC, TXT and VID objects are not shared.
     */
    public Remote getRemote() {
        return remote == null ? new Remote() : remote;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean isAutoFeature() {
        return autofeature;
    }

    public void setAutoFeature(boolean autofeature) {
        this.autofeature = autofeature;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public String toString() {
        return "RemoteSettings {" +
                ", title='" + title + '\'' +
                ", container='" + container + '\'' +
                ", autofeature='" + autofeature + '\'' +
                ", general='" + general + '\'' +
                ", remote='" + remote + '\'' +
                '}';
    }

    /**
     * Both flags are ints and the getters return them unchanged, so callers decide which values
     * count as enabled; both default to 0.
     */
    public class General {
        private int votingenabled = 0;
        private int galleryenabled = 0;

        public int isGalleryEnabled() {
            return galleryenabled;
        }

        public int isVotingEnabled() {
            return votingenabled;
        }

        public void setGalleryEnabled(int galleryenabled) {
            this.galleryenabled = galleryenabled;
        }

        public void setVotingEnabled(int votingenabled) {
            this.votingenabled = votingenabled;
        }
    }

    /**
     * Groups one settings object per content type. Each getter creates its object on first access
     * and stores it, so later calls on the same Remote return the same instance.
     */
    public class Remote {

        private PIC PIC;
        private SPIC SPIC;
        private TXT TXT;
        private VID VID;

        /**
         * Lazy creation means getPIC never returns null, even after setPIC(null); the next call
         * simply builds a new default PIC.
         */
        public PIC getPIC() {
            if (PIC == null) PIC = new PIC();
            return PIC;
        }

        public SPIC getSPIC() {
            if (SPIC == null) SPIC = new SPIC();
            return SPIC;
        }

        public TXT getTXT() {
            if (TXT == null) TXT = new TXT();
            return TXT;
        }

        public VID getVID() {
            if (VID == null) VID = new VID();
            return VID;
        }

        public void setPIC(PIC PIC) {
            this.PIC = PIC;
        }

        public void setSPIC(SPIC SPIC) {
            this.SPIC = SPIC;
        }

        public void setTXT(TXT TXT) {
            this.TXT = TXT;
        }

        public void setVID(VID VID) {
            this.VID = VID;
        }

        /**
         * Picture settings default to disabled, position 0, empty orientation, size 400 and
         * quality 100.
         */
        public class PIC {
            private int position = 0;
            private boolean enabled = false;
            private String orientation = "";
            private int size = 400;
            private int quality = 100;

            public String getOrientation() {
                return orientation == null ? "" : orientation;
            }

            public int getPosition() {
                return position;
            }

            /**
             * Clamps quality into 0..100 and writes the clamped value back to the field, so 150
             * becomes 100 and -5 becomes 0 from then on.
             */
            public int getQuality() {
                if (quality > 100) quality = 100;
                else if (quality < 0) quality = 0;
                return quality;
            }

            /**
             * A size of zero or below is replaced by 400 and stored, so setSize(0) followed by
             * getSize() returns 400.
             */
            public int getSize() {
                return size > 0 ? size : (size = 400);
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setOrientation(String orientation) {
                this.orientation = orientation;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setQuality(int quality) {
                this.quality = quality;
            }

            public void setSize(int size) {
                this.size = size;
            }

        }

        /**
         * Same size and quality rules as PIC, but with no orientation field.
         */
        public class SPIC {
            private int position = 0;
            private boolean enabled = false;
            private int size = 400;
            private int quality = 100;

            public int getPosition() {
                return position;
            }

            /**
             * Clamps quality into 0..100 and stores the result, so 120 is returned and kept as
             * 100.
             */
            public int getQuality() {
                if (quality > 100) quality = 100;
                else if (quality < 0) quality = 0;
                return quality;
            }

            public int getSize() {
                // Non-positive sizes are reset to 400 and kept, so setSize(-1) followed by
                // getSize() returns 400.
                return size > 0 ? size : (size = 400);
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setQuality(int quality) {
                this.quality = quality;
            }

            public void setSize(int size) {
                this.size = size;
            }

        }

        /**
         * Text settings carry only a position and an enabled flag, with no size, quality or
         * orientation.
         */
        public class TXT {
            private int position = 0;
            private boolean enabled = false;

            public int getPosition() {
                return position;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setPosition(int position) {
                this.position = position;
            }

        }

        /**
         * Video settings default to disabled, position 0, empty orientation, the QUALITY_HIGH
         * profile and a maximum duration of MAX_DURATION (30).
         */
        public class VID {
            public static final int MAX_DURATION = 30;

            private int position = 0;
            private boolean enabled = false;
            private String orientation = "";
            /**
             * Holds a quality key from the outer class, meant for
             * RemoteSettings.getCamcorderProfile; setProfile does not check the value, and any
             * unknown key ends up as the high profile there.
             */
            private String profile = QUALITY_HIGH;
            private int maxduration = MAX_DURATION;

            public int getMaxDuration() {
                // A zero or negative duration is raised to 1 and stored, so setMaxDuration(0)
                // followed by getMaxDuration() returns 1 rather than the 30 default.
                if (maxduration <= 0) maxduration = 1;
                return maxduration;
            }

            public String getOrientation() {
                return orientation == null ? "" : orientation;
            }

            public int getPosition() {
                return position;
            }

            public String getProfile() {
                // A null profile reads as QUALITY_HIGH, matching the field's initial value.
                return profile == null ? QUALITY_HIGH : profile;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setMaxDuration(int maxduration) {
                this.maxduration = maxduration;
            }

            public void setOrientation(String orientation) {
                this.orientation = orientation;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setProfile(String profile) {
                this.profile = profile;
            }
        }
    }


}
