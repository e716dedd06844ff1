/*
 * Supplies the table, values and row filter for GiftDBManager's update methods: it writes the
 * gift's position into the clicked column of the gift row whose package matches the gift's package
 * name.
 */
package com.tormero.appwall.gift;

import android.content.ContentValues;

import com.lb.library.GiftMapper;
import com.tormero.appwall.GiftEntity;

public class GiftClickMapper implements GiftMapper<GiftEntity> {
	@Override
	public String getTableName() {
		return "gift";
	}

	@Override
	public void writeClicked(ContentValues cv, GiftEntity gift) {
		cv.put("clicked", gift.getPosition());
	}

	@Override
	public String whereClause(GiftEntity gift) {
		return "package = ?";
	}

	@Override
	public String[] whereArgs(GiftEntity gift) {
		return new String[] { gift.getPackageName() };
	}

}
