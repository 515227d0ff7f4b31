package com.cydetia.view.other.util;

import com.cydetia.view.main.model.UploadFileList;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between arrays and lists, and list copies.
 */
public class ArrayUtil {

	/** A new list holding the array's items; empty for null. */
	public static <T> List<T> arrayToList(T[] array) {
		List<T> list = new ArrayList<T>();
		if (array != null) {
			for (T item : array) {
				list.add(item);
			}
		}
		return list;
	}

	/** The list's strings as an array; empty for null. */
	public static String[] listToArray(List<String> list) {
		if (list == null) {
			return new String[0];
		}
		// An array of the exact size is filled in place, so no second array is made.
		return list.toArray(new String[list.size()]);
	}

	/** A new upload list holding the same items, so the caller's list may change meanwhile. */
	public static <T> UploadFileList<T> copy(List<T> list) {
		UploadFileList<T> copy = new UploadFileList<T>();
		if (list != null) {
			copy.addAll(list);
			// A plain list gives a copy with a new upload list's defaults. An upload list also
			// passes on isPublic and its CDN upload token.
			if (list instanceof UploadFileList) {
				UploadFileList<T> from = (UploadFileList<T>) list;
				copy.isPublic = from.isPublic;
				copy.setCdnUploadToken(from.getCdnUploadToken());
			}
		}
		return copy;
	}
}
