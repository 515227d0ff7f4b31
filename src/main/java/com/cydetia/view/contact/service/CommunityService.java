package com.cydetia.view.contact.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.mobile.esn.model.community.MCommunityInfo;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.contact.util.ContactDBHelper;
import com.cydetia.view.contact.util.ContactHttpProvider;
import com.cydetia.view.htcd.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import static com.cydetia.view.contact.util.ContactHttpProvider.content;
import static com.cydetia.view.contact.util.ContactHttpProvider.params;

/**
 * Communities: joining one, entering one, the lists of communities, and the members of a
 * community, which are kept in the local contact_person table.
 */
public class CommunityService extends BaseService {

	private final ContactHttpProvider provider;

	public CommunityService(Context context) {
		super(context);
		provider = new ContactHttpProvider(context);
	}

	/**
	 * Asks to join the community. The answer's failTag tells why the person is not in yet (1 full,
	 * 2 under review, 6 a form first); otherwise its community carries the new status.
	 */
	public void joinCommunity(final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MCommunityInfo> callback) {
		new MAsyncTask<Void, Void, MCommunityInfo>(callback) {
			@Override
			protected MCommunityInfo doBackground(Void... params) {
				MReturnData<MCommunityInfo> data = provider.post(R.string.contacts_community_join_path,
						params("personID", personID, "communityID", communityID),
						new TypeToken<MReturnData<MCommunityInfo>>() {}.getType());
				return content(data);
			}
		}.execute();
	}

	/** Tells the server that the person enters the community; answers the community as the person sees it. */
	public void accessCommunity(final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MCommunity> callback) {
		new MAsyncTask<Void, Void, MCommunity>(callback) {
			@Override
			protected MCommunity doBackground(Void... params) {
				MReturnData<MCommunity> data = provider.post(R.string.contacts_community_access_path,
						params("personID", personID, "communityID", communityID),
						new TypeToken<MReturnData<MCommunity>>() {}.getType());
				return content(data);
			}
		}.execute();
	}

	/** The communities the current person belongs to. */
	public void findMyCommunities(DataCallbackHandler<Void, Void, List<MCommunity>> callback) {
		findCommunities(R.string.contacts_community_mine_path, callback);
	}

	/** All communities, each with the current person's status in it (0 member, 1 can join, 2 under review). */
	public void findJoinableCommunities(DataCallbackHandler<Void, Void, List<MCommunity>> callback) {
		findCommunities(R.string.contacts_community_list_path, callback);
	}

	private void findCommunities(final int pathRes, DataCallbackHandler<Void, Void, List<MCommunity>> callback) {
		new MAsyncTask<Void, Void, List<MCommunity>>(callback) {
			@Override
			protected List<MCommunity> doBackground(Void... params) {
				// Both community lists take no parameters and differ only in the path.
				MReturnData<List<MCommunity>> data = provider.get(pathRes, null,
						new TypeToken<MReturnData<List<MCommunity>>>() {}.getType());
				return content(data);
			}
		}.execute();
	}

	/**
	 * The members of the community from the server, whose names or pinyin hold the keyword (all
	 * when it is null). The full list replaces the local copy.
	 */
	public void getAllUsers(final String communityID, final String keyword,
			DataCallbackHandler<Void, String, List<MContactPerson>> callback) {
		new MAsyncTask<Void, String, List<MContactPerson>>(callback) {
			@Override
			protected List<MContactPerson> doBackground(Void... params) {
				return loadFromNet(communityID, keyword);
			}
		}.execute();
	}

	/** The members as getAllUsers finds them, but from the local copy when it holds any. */
	public void getUserFromLocalElseNet(final String communityID, final String keyword,
			DataCallbackHandler<Void, String, List<MContactPerson>> callback) {
		new MAsyncTask<Void, String, List<MContactPerson>>(callback) {
			@Override
			protected List<MContactPerson> doBackground(Void... params) {
				// Any local row for the community means the local copy is used as it is and the
				// server is not asked; only getAllUsers refreshes it.
				if (countLocal(communityID) > 0) {
					return loadLocal(communityID, keyword);
				}
				// The list is fetched without the keyword because loadFromNet saves only
				// unfiltered lists. The keyword is then applied locally, so the match follows
				// loadLocal's LIKE rules rather than the server's.
				List<MContactPerson> all = loadFromNet(communityID, null);
				return keyword == null ? all : loadLocal(communityID, keyword);
			}
		}.execute();
	}

	private List<MContactPerson> loadFromNet(String communityID, String keyword) {
		MReturnData<List<MContactPerson>> data = provider.get(R.string.contacts_persons_path,
				params("communityID", communityID, "keyword", keyword),
				new TypeToken<MReturnData<List<MContactPerson>>>() {}.getType());
		List<MContactPerson> list = content(data);
		// Only an unfiltered answer may replace the local copy, since saving a keyword result
		// would delete every member it left out. A null list leaves the copy untouched.
		if (list != null && keyword == null) {
			saveLocal(communityID, list);
		}
		return list;
	}

	private int countLocal(String communityID) {
		SQLiteDatabase db = new ContactDBHelper(mContext).getReadableDatabase();
		try {
			// The count covers every row of the community, whatever its names hold, so a community
			// whose rows all lack names still counts as present.
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM contact_person WHERE communityID = ?", new String[] { communityID });
			int n = c.moveToFirst() ? c.getInt(0) : 0;
			c.close();
			return n;
		} finally {
			db.close();
		}
	}

	private List<MContactPerson> loadLocal(String communityID, String keyword) {
		// A null keyword becomes "%%", which matches any non-null value. A row whose pName and py
		// are both NULL is never returned, even without a keyword. SQLite's LIKE ignores case only
		// for ASCII letters, and a % or _ typed into the keyword acts as a wildcard.
		String like = "%" + (keyword == null ? "" : keyword) + "%";
		List<MContactPerson> list = new ArrayList<MContactPerson>();
		Gson gson = new Gson();
		SQLiteDatabase db = new ContactDBHelper(mContext).getReadableDatabase();
		try {
			// ORDER BY rowid gives the order in which saveLocal inserted the rows, which is the
			// order of the server's list.
			Cursor c = db.rawQuery("SELECT pID, pName, py, pos, com FROM contact_person WHERE communityID = ?"
					+ " AND (pName LIKE ? OR py LIKE ?) ORDER BY rowid", new String[] { communityID, like, like });
			while (c.moveToNext()) {
				JsonObject row = new JsonObject();
				// Each row becomes a JSON object keyed by column name, so the selected column
				// names must match the names Gson reads for MContactPerson's fields. Every value
				// goes in as a string, or as JSON null for a NULL column.
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.addProperty(c.getColumnName(i), c.getString(i));
				}
				list.add(gson.fromJson(row, MContactPerson.class));
			}
			c.close();
		} finally {
			db.close();
		}
		return list;
	}

	private void saveLocal(String communityID, List<MContactPerson> list) {
		SQLiteDatabase db = new ContactDBHelper(mContext).getWritableDatabase();
		try {
			// The delete and the inserts commit together, so a reader sees either the old members
			// of the community or the new ones, never a mix.
			db.beginTransaction();
			db.delete("contact_person", "communityID = ?", new String[] { communityID });
			for (MContactPerson person : list) {
				ContentValues values = new ContentValues();
				values.put("communityID", communityID);
				values.put("pID", person.getpID());
				values.put("pName", person.getpName());
				values.put("py", person.getPy());
				values.put("pos", person.getPos());
				values.put("com", person.getCom());
				db.insert("contact_person", null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			db.close();
		}
	}
}
