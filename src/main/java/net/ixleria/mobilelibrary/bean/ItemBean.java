package net.ixleria.mobilelibrary.bean;

import java.io.Serializable;

/**
 * Base of list items that are grouped by a display time and can be selected for deletion.
 */
public abstract class ItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 列表中的选中状态 */
	private boolean selected;

	/**
	 * Text of the group the item is listed under.
	 */
	public abstract String getDisplayTime();

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The flag is part of the serialized state, so it travels with the item in an extra.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
