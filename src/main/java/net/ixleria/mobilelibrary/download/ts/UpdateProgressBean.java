/*
 * A serializable payload that pairs a product identifier with one way of naming a knowledge item:
 * its id, its index, or a KnowledgeForVideo object. Each constructor fills only its own pair and
 * leaves the other fields null or 0.
 */
package net.ixleria.mobilelibrary.download.ts;

import java.io.Serializable;

/**
 * 更新进度的实体类
**/
public class UpdateProgressBean  implements Serializable{

	/**产品Id*/
	private String product_index;
	/**产品课程索引*/
	private int knowledge_index;
	/**产品课程Id*/
	private String knowledge_id;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * KnowledgeForVideo implements Serializable, which lets this field be written when the bean is
	 * serialized.
	 */
	private KnowledgeForVideo mKnowledge;
	
	public UpdateProgressBean(String product_index, String knowledge_id) {
		super();
		this.product_index = product_index;
		this.knowledge_id = knowledge_id;
	}
	
	public UpdateProgressBean(String product_index,  KnowledgeForVideo mKnowledge) {
		super();
		this.product_index = product_index;
		this.mKnowledge = mKnowledge;
	}
	
	public UpdateProgressBean() {
	}

	/**
	 * Only this constructor sets knowledge_index; elsewhere it stays 0, which reads the same as a
	 * real index of 0.
	 */
	public UpdateProgressBean(String product_index, int knowledge_index) {
		super();
		this.product_index = product_index;
		this.knowledge_index = knowledge_index;
	}

	public String getProduct_index() {
		return product_index;
	}
	public void setProduct_index(String product_index) {
		this.product_index = product_index;
	}
	public int getKnowledge_index() {
		return knowledge_index;
	}
	public void setKnowledge_index(int knowledge_index) {
		this.knowledge_index = knowledge_index;
	}

	public String getKnowledge_id() {
		return knowledge_id;
	}

	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}

	public KnowledgeForVideo getmKnowledge() {
		return mKnowledge;
	}

	public void setmKnowledge(KnowledgeForVideo mKnowledge) {
		this.mKnowledge = mKnowledge;
	}


}
