/*
 * Static entry points for counting analytics events about product pages, knowledge downloads,
 * groups and categories; every method body is empty, so each call returns at once without effect.
 */
package net.ixleria.mobilelibrary.youmeng;

import android.content.Context;

import net.ixleria.mobilelibrary.bean.Product;

/**
 * 友盟统计
 * 
 */
public class YoumengCount {

	public static void addProductPageCount(Context context, String location, Product p) {
	}

	public static void addKnowLedgeDownLoadsCount(Context context, String EventId, String grade) {
	}

	public static void addGroupCount(Context context, String EventId, String groupName, String resName) {
	}

	public static void addCategoryCount(Context context, String eventId, String cateName) {
	}

}
