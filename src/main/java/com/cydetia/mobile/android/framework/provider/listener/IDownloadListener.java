package com.cydetia.mobile.android.framework.provider.listener;

/**
 * Progress of a file download: its start, the bytes received so far of the total (-1 when
 * unknown), and its end.
 */
public interface IDownloadListener {

	void downloadStart();

	/**
	 * With total -1, only current carries meaning.
	 */
	void downloadProgress(int current, int total);

	void downloadEnd();
}
