package com.cydetia.view.feed.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.provider.impl.ComposeDBHelper;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recent receiver sets of the current user in the current community: each time a message goes
 * to chosen persons, that set is kept (newest first, at most MAX_SETS), so the pickers can offer it
 * again. Local and synchronous: call it off the main thread.
 */
public class RecentContactService extends BaseService {

	private static final int MAX_SETS = 5;

	private ComposeDBHelper dbHelper;
	private Gson gson = new Gson();

	public RecentContactService(Context context) {
		super(context);
		dbHelper = new ComposeDBHelper(context);
	}

	/** The kept sets, newest first; empty when there are none. */
	public List<List<MContactPerson>> queryContactList() {
		List<List<MContactPerson>> result = new ArrayList<List<MContactPerson>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("recent_contact", new String[] { "persons" }, "uid = ? AND cID = ?",
				new String[] { uid(), cid() }, null, null, "time DESC", String.valueOf(MAX_SETS));
		try {
			while (cursor.moveToNext()) {
				List<MContactPerson> persons = gson.fromJson(cursor.getString(0),
						new TypeToken<ArrayList<MContactPerson>>() {
						}.getType());
				if (persons != null && !persons.isEmpty()) {
					result.add(persons);
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/** Keeps this set of persons as the newest; the same set kept before only moves to the front. */
	public void saveContactList(List<MContactPerson> persons) {
		// A null or empty set stores nothing.
		if (persons == null || persons.isEmpty()) {
			return;
		}
		List<String> idList = new ArrayList<String>();
		for (MContactPerson person : persons) {
			idList.add(person.getpID());
		}
		// Sorting makes the key independent of pick order: [p2, p1] and [p1, p2] give the same
		// ids, so an earlier save of that set is found.
		Collections.sort(idList);
		String ids = StringUtil.makeupStringWithUnderline(idList.toArray(new String[idList.size()]));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removing the old row before inserting moves a repeated set to the front instead of
		// duplicating it.
		db.delete("recent_contact", "uid = ? AND cID = ? AND ids = ?", new String[] { uid(), cid(), ids });
		ContentValues values = new ContentValues();
		values.put("uid", uid());
		values.put("cID", cid());
		values.put("ids", ids);
		values.put("persons", gson.toJson(persons));
		// time alone orders the sets, so two saves in the same millisecond tie.
		values.put("time", System.currentTimeMillis());
		db.insert("recent_contact", null, values);
		// only the newest sets are kept
		db.execSQL("DELETE FROM recent_contact WHERE uid = ? AND cID = ? AND rowid NOT IN (SELECT rowid FROM"
				+ " recent_contact WHERE uid = ? AND cID = ? ORDER BY time DESC LIMIT " + MAX_SETS + ")",
				new Object[] { uid(), cid(), uid(), cid() });
	}

	/**
	 * The user and community are read on every call, so a switch of either takes effect at once.
	 */
	private static String uid() {
		return StringUtil.filterNull(DJCacheUtil.readPersonID());
	}

	private static String cid() {
		return StringUtil.filterNull(DJCacheUtil.readCommunityID());
	}
}
