/*
 * Picks the DAO that matches a product type.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;

import net.ixleria.koolearndownlodlib.DownLoadProductType;

public class ChuGuoDaoFactory {

	/**
	 * Returns null for any type other than the two cases, and a null type throws
	 * NullPointerException at the switch.
	 */
	public static ChuGuoBaseDao getDao(DownLoadProductType type,Context mContext) {
		ChuGuoBaseDao instance = null;
		switch (type) {
		case CHUGUO_TUOFU:
			instance =  ChuGuoTuoFuDao.getInstance(mContext);
			break;
		case CHUGUO_YASI:
			instance =  ChuGuoYaSiDao.getInstance(mContext);
			break;
		}
		
		return instance;
	}

}
