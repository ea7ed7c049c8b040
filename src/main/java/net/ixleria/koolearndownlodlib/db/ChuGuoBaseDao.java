/*
 * Adds the ISqlOperation contract to BaseDao for the product-specific DAOs.
 */
package net.ixleria.koolearndownlodlib.db;

import android.content.Context;

public abstract class ChuGuoBaseDao extends BaseDao implements ISqlOperation {
	public ChuGuoBaseDao(Context context) {
		super(context);
	}
}
