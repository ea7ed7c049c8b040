/*
 * Serializable description of one downloadable knowledge item: its ids, display text, source and
 * key URLs, media type, cover image and the video entries that make it up. Every string field
 * except knowledge_id and service_id starts as an empty string, so unset values read as "" rather
 * than null. The subclass adds progress and state to this same data.
 */
package net.ixleria.koolearndownlodlib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.ixleria.koolearndownlodlib.DownLoadProductType;

public class IxleriaKnowledgeDownloadLibBean implements Serializable {
	private static final long serialVersionUID = -7389650120006136893L;

    /**
     * Has no initializer, so it is null until set, unlike most other string fields here.
     */
    private String knowledge_id;
    /**
     * Defaults to IXLERIA so items built without a product type still resolve to one.
     */
    private DownLoadProductType downLoadProductType = DownLoadProductType.IXLERIA;
    /**
     * Protected, so subclasses can read it directly; starts as null.
     */
    protected String service_id;
    private String product_id = "";
    private String course_id = "";


    private String knowledge_name = "";
    private String knowledge_intro = "";
    private String knowledge_duration = "";
    /**
     * The getter returns this list itself and the setter stores the caller's list as is, so
     * changes made through either are seen by both sides.
     */
    private List<IxleriaVideoDownloadLibBean> mVideoDownloadBeans = new ArrayList<IxleriaVideoDownloadLibBean>();
    private String knowledge_url = "";
    private String knowledge_key_url = "";
    /**
     * Stores the enum's string value, not the enum, so a new item reads as M3U8 ("0"). Callers
     * that compare types must compare against VIDEODOWNLOADLIBTYPE values.
     */
    private String knowledge_type = VIDEODOWNLOADLIBTYPE.M3U8.value;
    private String knowledge_image_url = "";
    /**
     * Zero stands for "no video id" until one is set.
     */
    private long video_id = 0;
	
	public String getKnowledge_id() {
		return knowledge_id;
	}
	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}
	public String getKnowledge_name() {
		return knowledge_name;
	}
	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
	}
	public String getKnowledge_intro() {
		return knowledge_intro;
	}
	public void setKnowledge_intro(String knowledge_intro) {
		this.knowledge_intro = knowledge_intro;
	}
	public String getKnowledge_duration() {
		return knowledge_duration;
	}
	public void setKnowledge_duration(String knowledge_duration) {
		this.knowledge_duration = knowledge_duration;
	}
	public List<IxleriaVideoDownloadLibBean> getmVideoDownloadBeans() {
		return mVideoDownloadBeans;
	}
	public void setmVideoDownloadBeans(
			List<IxleriaVideoDownloadLibBean> mVideoDownloadBeans) {
		this.mVideoDownloadBeans = mVideoDownloadBeans;
	}
	public String getKnowledge_url() {
		return knowledge_url;
	}
	public void setKnowledge_url(String knowledge_url) {
		this.knowledge_url = knowledge_url;
	}
	public String getKnowledge_key_url() {
		return knowledge_key_url;
	}
	public void setKnowledge_key_url(String knowledge_key_url) {
		this.knowledge_key_url = knowledge_key_url;
	}
	public String getKnowledge_type() {
		return knowledge_type;
	}
	public void setKnowledge_type(String knowledge_type) {
		this.knowledge_type = knowledge_type;
	}
	public String getKnowledge_image_url() {
		return knowledge_image_url;
	}
	public void setKnowledge_image_url(String knowledge_image_url) {
		this.knowledge_image_url = knowledge_image_url;
	}
	public String getService_id() {
		return service_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public long getVideo_id() {
		return video_id;
	}
	public void setVideo_id(long video_id) {
		this.video_id = video_id;
	}

    public DownLoadProductType getDownLoadProductType() {
        return downLoadProductType;
    }

    public void setDownLoadProductType(DownLoadProductType downLoadProductType) {
        this.downLoadProductType = downLoadProductType;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
