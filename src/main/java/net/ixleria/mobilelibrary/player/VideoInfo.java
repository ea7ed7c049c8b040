/*
 * Parcelable bundle of everything needed to play one video: title, path, online/local flag,
 * auto-play, resume position, duration, plus several id and collection fields. MyPlayVideoActivity
 * reads one of these from its intent under the key play_video_info. writeToParcel and CREATOR must
 * keep the same 13-field order. Several string constants are also exposed as public keys and
 * action names.
 */
package net.ixleria.mobilelibrary.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：播放一个视频需要的属性信息
 */
public class VideoInfo implements Parcelable {
    /**
     * Public string constants; nothing in this class reads them.
     */
    public static final String VIDEOLIB_SHOWTITLE_FLAG = "VIDEOLIB_SHOWTITLE_FLAG";
    public static final String VIDEOLIB_KEEP_FLAG = "VIDEOLIB_KEEP_FLAG";
    public static final String VIDEOLIB_VIDEOINFO_FLAG = "VIDEOLIB_VideoInfo";
    public static final String VIDEOLIB_VIDEOTITLEBAR_FLAG = "VIDEOLIB_VideoTitleBar";
    public static final String VIDEOLIB_PROGRESS_FLAG = "VIDEOLIB_PROGRESS";

    public static final String ACTION_TYPE_CANCEL_COLLECTION = "net.ixleria.mobilelibrary.cancel.collection";
    public static final String ACTION_TYPE_CANCEL_COLLECTION_RESULT = "net.ixleria.mobilelibrary.cancel.collection.result";
    public static final String ACTION_TYPE_ADD_COLLECTION = "net.ixleria.mobilelibrary.add.collection";
    public static final String ACTION_TYPE_ADD_COLLECTION_RESULT = "net.ixleria.mobilelibrary.add.collection.result";

    /**
     * Shown as the title when no display name is supplied.
     */
    String displayName = "--";
    public String path;
    /**
     * Defaults to true, so a no-arg instance is treated as online.
     */
    boolean isOnline = true; // 本地或网络视频
    boolean isAutoPlay = false; // 自动播放
    /**
     * Start position for playback; 0 means play from the beginning.
     */
    int timeHistory = 0; //从之前的时间开始播放
    int videoDuration = 0;
    String mMobileSid;
    String mobile_id;
    String knowledge_id;
    // 所属产品分类
    String category_pids;
    // 收藏sign
    boolean isKeep = false;
    // 收藏集合的id
    String collection_ids;
    // 产品id
    String product_id;

    /**
     * Used by CREATOR, which then fills every field from the parcel.
     */
    public VideoInfo() {
    }

    /**
     * Minimal form: every other field keeps its default (timeHistory 0, isKeep false, ids null).
     */
    public VideoInfo(String displayName, String path, boolean isOnline) {
        this.displayName = displayName;
        this.path = path;
        this.isOnline = isOnline;
    }

    /**
     * Leaves timeHistory and videoDuration at 0, so playback starts from the beginning.
     */
    public VideoInfo(String displayName, String path, boolean isOnline,
                     boolean isAutoPlay, String mMobileSid, String mobile_id,
                     String knowledge_id, String category_pids, boolean isKeep,
                     String collection_ids, String product_id) {
        this.displayName = displayName;
        this.path = path;
        this.isOnline = isOnline;
        this.isAutoPlay =isAutoPlay;
        this.mMobileSid = mMobileSid;
        this.mobile_id = mobile_id;
        this.knowledge_id = knowledge_id;
        this.category_pids = category_pids;
        this.isKeep = isKeep;
        this.collection_ids = collection_ids;
        this.product_id = product_id;
    }

    /**
     * The only constructor that sets all 13 fields, videoDuration included.
     */
    public VideoInfo(String displayName, String path, boolean isOnline,
                      boolean isAutoPlay, int timeHistory, int videoDuration,
                     String mMobileSid, String mobile_id,
                     String knowledge_id, String category_pids, boolean isKeep,
                     String collection_ids, String product_id) {
        this.displayName = displayName;
        this.path = path;
        this.isOnline = isOnline;
        this.isAutoPlay =isAutoPlay;
        this.timeHistory = timeHistory;
        this.videoDuration = videoDuration;
        this.mMobileSid = mMobileSid;
        this.mobile_id = mobile_id;
        this.knowledge_id = knowledge_id;
        this.category_pids = category_pids;
        this.isKeep = isKeep;
        this.collection_ids = collection_ids;
        this.product_id = product_id;
    }

    /**
     * Same as the 11-argument form plus a trailing resume time; videoDuration stays 0.
     */
    public VideoInfo(String displayName, String path, boolean isOnline,
                     boolean isAutoPlay, String mMobileSid, String mobile_id,
                     String knowledge_id, String category_pids, boolean isKeep,
                     String collection_ids, String product_id, int timeHis) {
        this.displayName = displayName;
        this.path = path;
        this.isOnline = isOnline;
        this.isAutoPlay =isAutoPlay;
        this.mMobileSid = mMobileSid;
        this.mobile_id = mobile_id;
        this.knowledge_id = knowledge_id;
        this.category_pids = category_pids;
        this.isKeep = isKeep;
        this.collection_ids = collection_ids;
        this.product_id = product_id;
        this.timeHistory = timeHis;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getmMobileSid() {
        return mMobileSid;
    }

    public void setmMobileSid(String mMobileSid) {
        this.mMobileSid = mMobileSid;
    }

    public String getMobile_id() {
        return mobile_id;
    }

    public void setMobile_id(String mobile_id) {
        this.mobile_id = mobile_id;
    }

    public String getKnowledge_id() {
        return knowledge_id;
    }

    public void setKnowledge_id(String knowledge_id) {
        this.knowledge_id = knowledge_id;
    }

    public String getCategory_pids() {
        return category_pids;
    }

    public void setCategory_pids(String category_pids) {
        this.category_pids = category_pids;
    }

    public boolean isKeep() {
        return isKeep;
    }

    public void setKeep(boolean isKeep) {
        this.isKeep = isKeep;
    }

    public String getCollection_ids() {
        return collection_ids;
    }

    public void setCollection_ids(String collection_ids) {
        this.collection_ids = collection_ids;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public int getTimeHistory() {
        return timeHistory;
    }

    public void setTimeHistory(int timeHistory) {
        this.timeHistory = timeHistory;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    /*       实现 Parcelable系列代码 开始       */

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel field by field;
        // inserting or reordering one value shifts every later read.
        dest.writeString(this.displayName);
        dest.writeString(this.path);
        // Booleans travel as one byte, 1 or 0; for example isOnline true writes 1 and reads back
        // as 1 == 1, which is true.
        dest.writeByte((byte) (this.isOnline ? 1 : 0));
        dest.writeByte((byte) (this.isAutoPlay ? 1 : 0));
        dest.writeInt(this.timeHistory);
        dest.writeInt(this.videoDuration);
        dest.writeString(this.mMobileSid);
        dest.writeString(this.mobile_id);
        dest.writeString(this.knowledge_id);
        dest.writeString(this.category_pids);
        // Same encoding as the other booleans, written inverted: false gives 0 and true gives 1.
        dest.writeByte((byte) (!this.isKeep ? 0 : 1));
        dest.writeString(this.collection_ids);
        dest.writeString(this.product_id);

    }

    /**
     * Android locates this creator by the public static field name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel source) {
            VideoInfo mVideoInfo = new VideoInfo();
            mVideoInfo.displayName = source.readString();
            mVideoInfo.path = source.readString();
            // Any byte other than 1 reads back as false.
            mVideoInfo.isOnline = source.readByte() == 1;
            mVideoInfo.isAutoPlay = source.readByte() == 1;
            mVideoInfo.timeHistory = source.readInt();
            mVideoInfo.videoDuration = source.readInt();

            mVideoInfo.mMobileSid = source.readString();
            mVideoInfo.mobile_id = source.readString();
            mVideoInfo.knowledge_id = source.readString();
            mVideoInfo.category_pids = source.readString();
            mVideoInfo.isKeep = source.readByte()==1;
            mVideoInfo.collection_ids = source.readString();
            mVideoInfo.product_id = source.readString();
            return mVideoInfo;
        }

        public VideoInfo[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable contract
            // expects.
            return new VideoInfo[size];
        }
    };

    /*       实现 Parcelable系列代码 结束       */

}
