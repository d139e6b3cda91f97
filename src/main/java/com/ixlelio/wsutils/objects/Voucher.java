/*
 * Holds one voucher's data as a mutable bean. String fields start as empty strings, ints at 0 and
 * flags at false, and every String getter turns a null field back into "", so callers reading
 * through getters never see null even after a setter stored one. The nested RelatedContent follows
 * the same pattern for its type, and getRelatedContent supplies a fresh empty instance when none
 * is set. Gson reads this type through VoucherObjectAdapter, which the factory below wraps around
 * the adapter Gson would otherwise use.
 */
package com.ixlelio.wsutils.objects;

public class Voucher {

    /**
     * Known redeem type codes; setRedeemType stores any string without checking it against these,
     * so getRedeemType can return a value outside this set.
     */
    public static final String REDEEM_TYPE_TXT = "TXT";
    public static final String REDEEM_TYPE_URL = "URL";
    public static final String REDEEM_TYPE_URLC = "URLC";
    public static final String REDEEM_TYPE_QRCe = "QRCe";
    public static final String REDEEM_TYPE_QRCi = "QRCi";
    public static final String REDEEM_TYPE_EAN13Ci = "EAN13Ci";
    public static final String REDEEM_TYPE_EAN13Ce = "EAN13Ce";
    private static final String TAG = Voucher.class.getCanonicalName();
    /**
     * Starts as "" rather than null so a newly constructed voucher reads as empty; a setter can
     * still store null here, which getPublicId masks.
     */
    private String publicid = "";

    /**
     * With Gson's default field naming, these underscore names are the JSON keys, so renaming a
     * field changes which key fills it.
     */
    private int app_id = 0;
    private String title = "";
    private String description = "";
    private String shortdescription = "";
    private String displaytype = "";
    private String redeemtype = "";
    private int user_id = 0;
    private String image = "";
    private String previewimage = "";
    private String brandimage = "";
    /**
     * Unlike the string fields this starts as null; getRelatedContent covers that case on read.
     */
    private RelatedContent relatedcontent;
    private String code = "";
    private String url = "";
    private String startdate = "";
    private String endtime = "";
    private boolean countdown = false;
    private boolean loginrequired = false;
    private boolean redeemed = false;
    private boolean detail = false;
    private String created = "";

    public int getAppId() {
        return app_id;
    }

    public String getBrandImage() {
        return brandimage != null ? brandimage : "";
    }

    public String getCode() {
        return code != null ? code : "";
    }

    public String getCreated() {
        return created != null ? created : "";
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public String getDisplayType() {
        return displaytype != null ? displaytype : "";
    }

    public String getEndtime() {
        return endtime != null ? endtime : "";
    }

    public String getImage() {
        return image != null ? image : "";
    }

    public String getPreviewImage() {
        return previewimage != null ? previewimage : "";
    }

    public String getPublicId() {
        return publicid != null ? publicid : "";
    }

    public String getRedeemType() {
        return redeemtype != null ? redeemtype : "";
    }

    /**
     * When unset, each call returns a new empty RelatedContent without storing it, so changes made
     * to that returned object are not kept on this voucher.
     */
    public RelatedContent getRelatedContent() {
        return relatedcontent != null ? relatedcontent : new RelatedContent();
    }

    public String getShortDescription() {
        return shortdescription != null ? shortdescription : "";
    }

    public String getStartDate() {
        return startdate != null ? startdate : "";
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public int getUserId() {
        return user_id;
    }

    public boolean hasCountDown() {
        return countdown;
    }

    public boolean isLoginRequired() {
        return loginrequired;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setAppId(int appid) {
        this.app_id = appid;
    }

    /**
     * Setters store the argument as given, null included; the matching getter converts null to ""
     * when read.
     */
    public void setBrandImage(String brandimage) {
        this.brandimage = brandimage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountDown(boolean countdown) {
        this.countdown = countdown;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only stored here and read back through showDetail; nothing else in this class depends on it.
     */
    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public void setDisplayType(String displaytype) {
        this.displaytype = displaytype;
    }

    public void setEndTime(String endtime) {
        this.endtime = endtime;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLoginRequired(boolean loginrequired) {
        this.loginrequired = loginrequired;
    }

    public void setPreviewImage(String previewimage) {
        this.previewimage = previewimage;
    }

    public void setPublicId(String publicid) {
        this.publicid = publicid;
    }

    public void setRedeemType(String redeemtype) {
        this.redeemtype = redeemtype;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public void setRelatedContent(RelatedContent relatedcontent) {
        this.relatedcontent = relatedcontent;
    }

    public void setShortDescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public void setStartDate(String startdate) {
        this.startdate = startdate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(int userid) {
        this.user_id = userid;
    }

    public boolean showDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // Concatenates raw fields, not getters, so a null field prints as null, ints and booleans
        // are quoted like strings, and relatedcontent prints through Object's toString because
        // RelatedContent does not override it.
        return "Voucher{" +
                "publicid='" + publicid + '\'' +
                ", app_id='" + app_id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", shortdescription='" + shortdescription + '\'' +
                ", displaytype='" + displaytype + '\'' +
                ", redeemtype='" + redeemtype + '\'' +
                ", user_id='" + user_id + '\'' +
                ", image='" + image + '\'' +
                ", previewimage='" + previewimage + '\'' +
                ", brandimage='" + brandimage + '\'' +
                ", relatedcontent='" + relatedcontent + '\'' +
                ", code='" + code + '\'' +
                ", url='" + url + '\'' +
                ", startdate='" + startdate + '\'' +
                ", endtime='" + endtime + '\'' +
                ", countdown='" + countdown + '\'' +
                ", loginrequired='" + loginrequired + '\'' +
                ", redeemed='" + redeemed + '\'' +
                ", detail='" + detail + '\'' +
                ", created='" + created + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so every instance is tied to an enclosing Voucher; getRelatedContent
     * can create one directly, while outside code needs a voucher, as in voucher.new
     * RelatedContent().
     */
    public class RelatedContent {
        private int id = 0;
        private String type = "";

        public int getId() {
            return id;
        }

        public String getType() {
            // Same null-to-empty rule as the outer getters.
            return type != null ? type : "";
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
