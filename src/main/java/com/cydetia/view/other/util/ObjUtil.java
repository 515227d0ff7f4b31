package com.cydetia.view.other.util;

import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;
import com.cydetia.mobile.esn.model.topic.MTopicPreset;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.feed.model.UploadBean;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.model.UploadFeedBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the server's models and the app's own: outgoing feeds, comments and
 * instructions as rows of the upload queue, and preset menus and topics as local objects.
 */
public class ObjUtil {

	/** messageType of the upload queue rows. */
	public static final String UPLOAD_TYPE_FEED = "0";
	/**
	 * Each converter below stamps its row with one of these codes. Keep the three distinct so
	 * feed, comment and instruction rows stay apart.
	 */
	public static final String UPLOAD_TYPE_COMMENT = "1";
	public static final String UPLOAD_TYPE_INSTRUCTION = "2";

	/**
	 * A single Gson is shared. Gson instances are thread-safe, so the converters may run on any
	 * thread.
	 */
	private static final Gson GSON = new Gson();

	/** A feed to send as an upload queue row (type "0", the bean as JSON, the time now). */
	public static UploadBean convertFeedToUpload(UploadFeedBean bean) {
		return upload(UPLOAD_TYPE_FEED, GSON.toJson(bean));
	}

	/** A comment to send as an upload queue row (type "1"). */
	public static UploadBean convertCommentToUpload(UploadCommentBean bean) {
		return upload(UPLOAD_TYPE_COMMENT, GSON.toJson(bean));
	}

	/** An instruction to send as an upload queue row (type "2"). */
	public static UploadBean convertInstructionToUpload(UploadCommentBean bean) {
		// Instructions use the same bean as comments. Only messageType "2" tells them apart.
		return upload(UPLOAD_TYPE_INSTRUCTION, GSON.toJson(bean));
	}

	private static UploadBean upload(String type, String json) {
		UploadBean upload = new UploadBean();
		upload.messageType = type;
		upload.messageJson = json;
		// Milliseconds since the epoch as text, the same form as TimeUtil.getTime().
		upload.messageTime = String.valueOf(System.currentTimeMillis());
		return upload;
	}

	/** The topic of a preset menu as the app's TopicPreset; null for null. */
	public static TopicPreset convertMTopicPresetToLocal(MTopicPreset preset) {
		if (preset == null) {
			return null;
		}
		TopicPreset topic = new TopicPreset();
		// Only the ID and name are copied. Every other field of TopicPreset stays at its default.
		topic.setTpID(preset.getTpID());
		topic.setTpName(preset.getTpName());
		return topic;
	}

	/** A preset menu from the server as the app's PresetMenu; null for null. */
	public static PresetMenu convertPresetMenuMiniToLocal(MPresetMenuMini mini) {
		if (mini == null) {
			return null;
		}
		PresetMenu menu = new PresetMenu();
		// Fields are copied one by one. A field added to both classes must also be added here, or
		// it is lost.
		menu.setmID(mini.getmID());
		menu.setmName(mini.getmName());
		menu.setCode(mini.getCode());
		menu.setIcon(mini.getIcon());
		menu.setStatus(mini.getStatus());
		menu.setOpenType(mini.getOpenType());
		menu.setContent(mini.getContent());
		menu.setSubMainPageCompanyID(mini.getSubMainPageCompanyID());
		menu.setTopicPreset(mini.getTopicPreset());
		return menu;
	}

	/** Preset menus from the server as the app's PresetMenus, in order; empty for null. */
	public static List<PresetMenu> convertPresetMenuMiniToLocal(List<MPresetMenuMini> minis) {
		List<PresetMenu> menus = new ArrayList<PresetMenu>();
		if (minis != null) {
			for (MPresetMenuMini mini : minis) {
				// Null entries are dropped, so the list can be shorter than the input and never
				// holds null.
				if (mini != null) {
					menus.add(convertPresetMenuMiniToLocal(mini));
				}
			}
		}
		return menus;
	}
}
