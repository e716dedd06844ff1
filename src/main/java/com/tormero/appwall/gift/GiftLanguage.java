/*
 * Holds one title resource and several description resources. It writes the resolved strings into
 * a gift, picking the description by the caller's number modulo the list length.
 */
package com.tormero.appwall.gift;

import android.content.Context;
import android.text.TextUtils;

import com.lb.library.DebugFlags;
import com.tormero.appwall.GiftEntity;

public class GiftLanguage {
	private int titleResId;
	private int[] descResIds;

	public GiftLanguage(int titleResId, int[] descResIds) {
		this.titleResId = titleResId;
		this.descResIds = descResIds;
	}

	public void applyStrings(Context context, int indexOfDesc, GiftEntity gift) {
		try {
			String titleString = context.getString(titleResId);
			if (!TextUtils.isEmpty(titleString)) {
				gift.setTitle(titleString);
			}
			// For example, 10 with four ids picks index 2. An empty string leaves the field as it
			// was, and an empty array throws, which is caught and logged.
			String descString = context.getString(descResIds[indexOfDesc % descResIds.length]);
			if (!TextUtils.isEmpty(descString)) {
				gift.setSubtitle(descString);
			}
		} catch (Exception e) {
			DebugFlags.log("GiftLanguage", e);
		}
	}
}
