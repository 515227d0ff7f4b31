/*
 * Maps bracketed emoticon tokens to drawable resource ids through parallel arrays, where the
 * string at index i pairs with the icon at the same index. The two lookup methods scan their token
 * array linearly and fall back to a fixed default icon when nothing matches. faceStrs and
 * faceIcons hold the full 60-entry set. one_ and two_ split that set into its first 30 and last 30
 * entries, in the same order. getFaceList lazily copies faceStrs into a cached list and hands out
 * that same list on every later call.
 */
package com.cydetia.view.feed.util;

import com.cydetia.view.htcd.R;

import java.util.ArrayList;
import java.util.List;

public class Expression {

	/**
	 * Cache filled on the first getFaceList call and returned as the same instance afterwards, so
	 * a caller that mutates it changes what every later caller sees.
	 */
	private static List<String> faceList = null;
	/**
	 * 60 tokens, 30 plain followed by 30 prefixed with 喵, each paired by index with faceIcons;
	 * inserting or reordering one here without the matching change in faceIcons shifts every later
	 * mapping.
	 */
	public static String faceStrs[] = { "[开心]", "[思考]", "[疑问]", "[抓狂]", "[愤怒]", "[大哭]",
			"[惊讶]", "[呲牙]", "[卖萌]", "[偷笑]", "[催]", "[加油]", "[庆祝]", "[帮助]", "[加班]",
			"[奖励]", "[蛋糕]", "[顶]", "[花心]", "[做鬼脸]", "[赞]", "[鼓掌]", "[OK]", "[握手]",
			"[抱拳]", "[弱]", "[亲亲]", "[抱抱]", "[囧]", "[狂笑]", "[喵爱你]", "[喵不烂尾]",
			"[喵拆拆拆]", "[喵呲牙]", "[喵大哭]", "[喵第几针了]", "[喵掉针了]", "[喵嗯嗯]",
			"[喵勾完了]", "[喵鬼脸]", "[喵机神保佑]", "[喵加油]", "[喵开心]", "[喵来吧]",
			"[喵厉害鼓掌]", "[喵买买买]", "[喵么么哒]", "[喵求图解]", "[喵睡觉]", "[喵哇]",
			"[喵玩毛线]", "[喵我不困]", "[喵勿扰]", "[喵嘻嘻]", "[喵羞羞]", "[喵要抱抱]",
			"[喵有图解]", "[喵又织错了]", "[喵赞]", "[喵织女下凡]" };

	/**
	 * Six tokens paired by index with bigFaceIcons; each one also appears in faceStrs, so the same
	 * token has both a small and a big icon.
	 */
	public static String bigFaceStrs[] = { "[呲牙]", "[加班]", "[加油]", "[抓狂]",
			"[抱抱]", "[囧]" };

	public static int bigFaceIcons[] = { R.drawable.face_big1,
			R.drawable.face_big2, R.drawable.face_big3, R.drawable.face_big4,
			R.drawable.face_big5, R.drawable.face_big6 };

	public static int faceIcons[] = { R.drawable.face01, R.drawable.face02,
			R.drawable.face03, R.drawable.face04, R.drawable.face05,
			R.drawable.face06, R.drawable.face07, R.drawable.face08,
			R.drawable.face09, R.drawable.face10, R.drawable.face11,
			R.drawable.face12, R.drawable.face13, R.drawable.face14,
			R.drawable.face15, R.drawable.face16, R.drawable.face17,
			R.drawable.face18, R.drawable.face19, R.drawable.face20,
			R.drawable.face21, R.drawable.face22, R.drawable.face23,
			R.drawable.face24, R.drawable.face25, R.drawable.face26,
			R.drawable.face27, R.drawable.face28, R.drawable.face29,
			R.drawable.face30, R.drawable.face_jth1, R.drawable.face_jth2,
			R.drawable.face_jth3, R.drawable.face_jth4, R.drawable.face_jth5,
			R.drawable.face_jth6, R.drawable.face_jth7, R.drawable.face_jth8,
			R.drawable.face_jth9, R.drawable.face_jth10, R.drawable.face_jth11,
			R.drawable.face_jth12, R.drawable.face_jth13, R.drawable.face_jth14,
			R.drawable.face_jth15, R.drawable.face_jth16, R.drawable.face_jth17,
			R.drawable.face_jth18, R.drawable.face_jth19, R.drawable.face_jth20,
			R.drawable.face_jth21, R.drawable.face_jth22, R.drawable.face_jth23,
			R.drawable.face_jth24, R.drawable.face_jth25, R.drawable.face_jth26,
			R.drawable.face_jth27, R.drawable.face_jth28, R.drawable.face_jth29,
			R.drawable.face_jth30 };

	/**
	 * Exactly the first 30 entries of faceStrs in the same order, paired by index with
	 * one_faceIcons (face01 to face30).
	 */
	public static String one_faceStrs[] = { "[开心]", "[思考]", "[疑问]", "[抓狂]",
			"[愤怒]", "[大哭]", "[惊讶]", "[呲牙]", "[卖萌]", "[偷笑]", "[催]", "[加油]",
			"[庆祝]", "[帮助]", "[加班]", "[奖励]", "[蛋糕]", "[顶]", "[花心]", "[做鬼脸]",
			"[赞]", "[鼓掌]", "[OK]", "[握手]", "[抱拳]", "[弱]", "[亲亲]", "[抱抱]", "[囧]",
			"[狂笑]", };

	public static int one_faceIcons[] = { R.drawable.face01, R.drawable.face02,
			R.drawable.face03, R.drawable.face04, R.drawable.face05,
			R.drawable.face06, R.drawable.face07, R.drawable.face08,
			R.drawable.face09, R.drawable.face10, R.drawable.face11,
			R.drawable.face12, R.drawable.face13, R.drawable.face14,
			R.drawable.face15, R.drawable.face16, R.drawable.face17,
			R.drawable.face18, R.drawable.face19, R.drawable.face20,
			R.drawable.face21, R.drawable.face22, R.drawable.face23,
			R.drawable.face24, R.drawable.face25, R.drawable.face26,
			R.drawable.face27, R.drawable.face28, R.drawable.face29,
			R.drawable.face30 };

	/**
	 * Exactly the last 30 entries of faceStrs in the same order, paired by index with
	 * two_faceIcons (face_jth1 to face_jth30).
	 */
	public static String two_faceStrs[] = { "[喵爱你]", "[喵不烂尾]", "[喵拆拆拆]",
			"[喵呲牙]", "[喵大哭]", "[喵第几针了]", "[喵掉针了]", "[喵嗯嗯]", "[喵勾完了]", "[喵鬼脸]",
			"[喵机神保佑]", "[喵加油]", "[喵开心]", "[喵来吧]", "[喵厉害鼓掌]", "[喵买买买]",
			"[喵么么哒]", "[喵求图解]", "[喵睡觉]", "[喵哇]", "[喵玩毛线]", "[喵我不困]",
			"[喵勿扰]", "[喵嘻嘻]", "[喵羞羞]", "[喵要抱抱]", "[喵有图解]", "[喵又织错了]",
			"[喵赞]", "[喵织女下凡]" };

	public static int two_faceIcons[] = { R.drawable.face_jth1,
			R.drawable.face_jth2, R.drawable.face_jth3, R.drawable.face_jth4,
			R.drawable.face_jth5, R.drawable.face_jth6, R.drawable.face_jth7,
			R.drawable.face_jth8, R.drawable.face_jth9, R.drawable.face_jth10,
			R.drawable.face_jth11, R.drawable.face_jth12,
			R.drawable.face_jth13, R.drawable.face_jth14,
			R.drawable.face_jth15, R.drawable.face_jth16,
			R.drawable.face_jth17, R.drawable.face_jth18,
			R.drawable.face_jth19, R.drawable.face_jth20,
			R.drawable.face_jth21, R.drawable.face_jth22,
			R.drawable.face_jth23, R.drawable.face_jth24,
			R.drawable.face_jth25, R.drawable.face_jth26,
			R.drawable.face_jth27, R.drawable.face_jth28,
			R.drawable.face_jth29, R.drawable.face_jth30 };

	/**
	 * Builds the list only while the cache is null, so later edits to the public faceStrs array
	 * are not reflected in it.
	 */
	public static List<String> getFaceList() {
		if (faceList == null) {
			faceList = new ArrayList<String>();
			for (int i = 0; i < faceStrs.length; i++) {
				faceList.add(faceStrs[i]);
			}
		}
		return faceList;
	}

	/**
	 * 遍历表情faceStrs字符串数组，返回与faceStr匹配的表情图标资源，未匹配时返回默认图标
	 */
	public static int getExpressionByFaceStr(String faceStr) {
		// Default for unmatched or null input; face08 is also the icon at index 7, so an unknown
		// token renders like "[呲牙]". Example: "[赞]" is at index 20 and yields face21.
		int result = R.drawable.face08;
		for (int i = 0; i < faceStrs.length; i++) {
			// Calling equals on the array literal keeps a null faceStr from throwing; it simply
			// never matches.
			if (faceStrs[i].equals(faceStr)) {
				result = faceIcons[i];
				break;
			}
		}
		return result;
	}

	/**
	 * 遍历大表情bigFaceStrs字符串数组，返回与faceStr匹配的大表情图标资源，未匹配时返回默认图标
	 */
	public static int getBigExpressionByFaceStr(String faceStr) {
		// Default is the icon paired with "[呲牙]" at index 0. Example: "[抓狂]" is at index 3 and
		// yields face_big4.
		int result = R.drawable.face_big1;
		for (int i = 0; i < bigFaceStrs.length; i++) {
			if (bigFaceStrs[i].equals(faceStr)) {
				result = bigFaceIcons[i];
				break;
			}
		}
		return result;
	}
}
