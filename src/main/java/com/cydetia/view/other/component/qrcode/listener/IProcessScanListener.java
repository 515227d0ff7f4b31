package com.cydetia.view.other.component.qrcode.listener;

import com.cydetia.mobile.esn.model.command.MCommand;

/**
 * Decides whether the screen that asked for a QR scan handles the scanned command.
 */
public interface IProcessScanListener {

	/** True when the command is one this screen accepts. */
	boolean processScanResult(MCommand mCommand);
}
