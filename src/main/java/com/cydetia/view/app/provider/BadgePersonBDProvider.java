package com.cydetia.view.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydetia.mobile.esn.model.personInfo.MBadgePerson;
import com.cydetia.view.app.model.BadgePerson;
import com.cydetia.view.contact.util.ContactDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local badge_person table: the badges of a person in a community, as fetched by a user.
 */
public class BadgePersonBDProvider {

	private final Context mContext;

	public BadgePersonBDProvider(Context context) {
		this.mContext = context;
	}

	/** The badges kept for the community, user and person of the given row. */
	public List<BadgePerson> findOneBadgePerson(BadgePerson find) {
		List<BadgePerson> list = new ArrayList<BadgePerson>();
		// A new helper for each call; the database is closed when the method ends.
		SQLiteDatabase db = new ContactDBHelper(mContext).getReadableDatabase();
		try {
			// rowid order returns the badges in the order saveBadgePersons inserted them.
			Cursor c = db.rawQuery("SELECT ico FROM badge_person WHERE communityID = ? AND userID = ? AND personID = ?"
					+ " ORDER BY rowid", new String[] { find.getCommunityID(), find.getUserID(), find.getPersonID() });
			while (c.moveToNext()) {
				BadgePerson badge = new BadgePerson();
				// Only ico comes from the row; the three keys are copied from the query.
				badge.setCommunityID(find.getCommunityID());
				badge.setUserID(find.getUserID());
				badge.setPersonID(find.getPersonID());
				badge.setIco(c.getString(0));
				list.add(badge);
			}
			c.close();
		} finally {
			db.close();
		}
		return list;
	}

	/** Replaces the badges kept for the community, user and person with the given ones. */
	public void saveBadgePersons(String communityID, String userID, String personID, List<MBadgePerson> badges) {
		SQLiteDatabase db = new ContactDBHelper(mContext).getWritableDatabase();
		try {
			// The delete and the inserts are committed together.
			db.beginTransaction();
			// An empty list leaves the person with no badges kept.
			db.delete("badge_person", "communityID = ? AND userID = ? AND personID = ?",
					new String[] { communityID, userID, personID });
			for (MBadgePerson badge : badges) {
				ContentValues values = new ContentValues();
				values.put("communityID", communityID);
				values.put("userID", userID);
				values.put("personID", personID);
				values.put("ico", badge.getIco());
				db.insert("badge_person", null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			db.close();
		}
	}
}
