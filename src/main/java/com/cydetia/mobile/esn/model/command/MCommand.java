package com.cydetia.mobile.esn.model.command;

import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;

/** The command a scanned QR code resolves to: a preset menu to open or an action. */
public class MCommand {

	/**
	 * commandType is a plain String, so compare it with these constants using equals, not ==.
	 */
	public static final String COMMAND_TYPE_PRESETMENU = "presetMenu";
	public static final String COMMAND_TYPE_ACTION = "action";

	private String commandType;
	private MAction action;
	private MPresetMenuMini presetMenuMini;

	public String getCommandType() {
		return commandType;
	}

	public MAction getAction() {
		return action;
	}

	public MPresetMenuMini getPresetMenuMini() {
		return presetMenuMini;
	}
}
