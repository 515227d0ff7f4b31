package com.cydetia.view.other.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.feed.model.FeedContent;
import com.cydetia.view.feed.model.ScopeModel;
import com.cydetia.view.feed.util.Expression;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.other.context.GlobalApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feed and comment text as styled text: face tokens ("[开心]") drawn as their pictures, "@name"
 * mentions and "#topic#" tags in the link colour, the feed's topic tag in front (a tap opens that
 * topic when the text is clickable); and the "[ID]" tokens of picked persons drawn as name chips.
 */
public class SpannableUtil {

	/**
	 * A face is 1 to 8 chars without brackets or whitespace between "[" and "]", e.g. "[开心]".
	 * Tokens not in the Expression tables stay plain text.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");
	private static final Pattern MENTION = Pattern.compile("@[^\\s@#\\[]+");
	/**
	 * A tag is "#", text without "#" or whitespace, then "#". So "#a b#" is no tag.
	 */
	private static final Pattern TOPIC = Pattern.compile("#[^#\\s]+#");

	/**
	 * A click span drawn in the link colour without an underline; a tap calls
	 * {@link #processHyperLinkClick()}.
	 */
	public abstract static class NoLineClickSpan extends ClickableSpan {

		protected Context mContext;

		public NoLineClickSpan(Context context) {
			this.mContext = context;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The same link colour as linkColor and ChipSpan.
			ds.setColor(mContext.getResources().getColor(R.color.color_3268b8));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			processHyperLinkClick();
		}

		public abstract void processHyperLinkClick();
	}

	/** Draws a "[ID]" token as a rounded chip holding the name. */
	private static class ChipSpan extends ReplacementSpan {

		private final String name;
		private final int color;
		private final float padding;

		ChipSpan(Context context, String name) {
			this.name = name;
			this.color = context.getResources().getColor(R.color.color_3268b8);
			this.padding = PhoneUtil.dip2px(context, 6);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null) {
				// Copying the paint's metrics keeps the line as high as plain text.
				paint.getFontMetricsInt(fm);
			}
			// Width is name + 3 × padding. With padding 6dp, that is 3dp before the chip, 6dp
			// inside on each side of the name, and 3dp after.
			return (int) (paint.measureText(name) + padding * 3);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			// The paint is shared with the rest of the line. Colour and style are restored, or the
			// following text would be drawn white and filled.
			int oldColor = paint.getColor();
			Paint.Style oldStyle = paint.getStyle();
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			// Inset 2px at top and bottom so chips on adjacent lines don't touch.
			RectF rect = new RectF(x + padding / 2, top + 2, x + paint.measureText(name) + padding * 2.5f, bottom - 2);
			canvas.drawRoundRect(rect, padding, padding, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(name, x + padding * 1.5f, y, paint);
			paint.setColor(oldColor);
			paint.setStyle(oldStyle);
		}
	}

	/** The text with faces and mentions styled, nothing clickable. */
	public static SpannableStringBuilder getSpannableString(Context context, String content) {
		// With no feed, tag or clicks, only faces, mentions and tags in the content are styled.
		return getSpannableString(context, null, content, null, null, false, null);
	}

	/** A feed's text (see the 7-argument form) without its topic tag. */
	public static SpannableStringBuilder getSpannableString(Context context, MFeed feed, String content, String feedID,
			boolean clickable) {
		return getSpannableString(context, feed, content, feedID, null, clickable, null);
	}

	/** A feed's text (see the 7-argument form) without its topic tag. */
	public static SpannableStringBuilder getSpannableString(Context context, MFeed feed, String content, String feedID,
			String toGroupID, boolean clickable) {
		return getSpannableString(context, feed, content, feedID, toGroupID, clickable, null);
	}

	/**
	 * The text of the feed feedID (content, shown in the group toGroupID when it was sent to one):
	 * the topic tag tagName in front as "#tag# ", faces as pictures, mentions and tags in the link
	 * colour. When clickable, a tap on the leading tag opens that topic.
	 */
	public static SpannableStringBuilder getSpannableString(final Context context, MFeed feed, String content,
			String feedID, String toGroupID, boolean clickable, String tagName) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (StringUtil.isNotBlank(tagName)) {
			String tag = "#" + tagName + "#";
			builder.append(tag).append(' ');
			// The menu is looked up only when clickable. A tag with no matching menu is only
			// coloured.
			final PresetMenu menu = clickable ? menuOf(tagName) : null;
			if (menu != null) {
				// The span covers "#tag#" but not the space after it. EXCLUSIVE_EXCLUSIVE stops
				// text added at its edges from joining it.
				builder.setSpan(new NoLineClickSpan(context) {
					@Override
					public void processHyperLinkClick() {
						NormalUtils.doEnterActivity(mContext, menu);
					}
				}, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(linkColor(context), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// The offset is the length of the tag plus the space, e.g. "#News# " gives 7. Styling
		// starts there, so TOPIC does not colour the leading tag a second time.
		int offset = builder.length();
		if (content != null) {
			builder.append(content);
			// style matches on the builder's whole text, limited to the region from offset. This
			// keeps match indexes equal to builder indexes.
			style(context, builder, offset);
		}
		return builder;
	}

	/** The "[ID]" token of a picked person or group, drawn as a chip with its name. */
	public static SpannableString getSpannableString(Context context, String id, String name) {
		// The text keeps the "[ID]" token while it shows the name. A null name shows the ID
		// instead.
		String token = "[" + id + "]";
		SpannableString spannable = new SpannableString(token);
		spannable.setSpan(new ChipSpan(context, name != null ? name : id), 0, token.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** The chips of all picked persons or groups (key = ID). */
	public static SpannableStringBuilder getSpannableString(Context context, Map<String, ScopeModel> picked) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (picked != null) {
			// Chips follow the map's iteration order. A LinkedHashMap keeps the order in which
			// they were picked.
			for (Map.Entry<String, ScopeModel> entry : picked.entrySet()) {
				ScopeModel model = entry.getValue();
				builder.append(getSpannableString(context, entry.getKey(), model != null ? model.getName() : null));
			}
		}
		return builder;
	}

	/** The short text of a blog's JSON content (its summary, else its title), else the content. */
	public static String getSummary(String content) {
		FeedContent blog = blog(content);
		if (blog != null) {
			if (StringUtil.isNotBlank(blog.summary)) {
				return blog.summary;
			}
			if (StringUtil.isNotBlank(blog.title)) {
				return blog.title;
			}
		}
		// Plain text, unparsable JSON, or a blog without summary and title come back unchanged.
		return content;
	}

	/**
	 * The text as plain text for one-line places: a blog's title for JSON content; face tokens kept
	 * when keepFaces, else left out.
	 */
	public static CharSequence getText(String text, boolean keepFaces) {
		if (text == null) {
			return null;
		}
		FeedContent blog = blog(text);
		if (blog != null && StringUtil.isNotBlank(blog.title)) {
			text = blog.title;
		}
		if (!keepFaces) {
			Matcher m = FACE.matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// Only known faces are removed. Bracketed text that is no face, like "[note]",
				// stays. quoteReplacement keeps "$" and "\" in it literal.
				m.appendReplacement(sb, faceIcon(m.group()) != 0 ? "" : Matcher.quoteReplacement(m.group()));
			}
			m.appendTail(sb);
			text = sb.toString();
		}
		return text;
	}

	/** Styles faces, mentions and topic tags in the builder from offset on. */
	private static void style(Context context, SpannableStringBuilder builder, int offset) {
		// Spans don't change the text, so match positions in this copy are valid in the builder.
		String text = builder.toString();
		// Faces are drawn as 20dp squares whatever the text size.
		int faceSize = PhoneUtil.dip2px(context, 20);
		Matcher m = FACE.matcher(text);
		m.region(offset, text.length());
		while (m.find()) {
			int icon = faceIcon(m.group());
			if (icon != 0) {
				Drawable drawable = context.getResources().getDrawable(icon);
				drawable.setBounds(0, 0, faceSize, faceSize);
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Mentions and tags are coloured after faces, so a face token inside them keeps its
		// picture.
		m = MENTION.matcher(text);
		m.region(offset, text.length());
		while (m.find()) {
			builder.setSpan(linkColor(context), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		m = TOPIC.matcher(text);
		m.region(offset, text.length());
		while (m.find()) {
			builder.setSpan(linkColor(context), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** The picture of a face token, or 0 when it is no face. */
	private static int faceIcon(String token) {
		// Each loop is bounded by both arrays, so tables of unequal length can't index past either
		// one. On a duplicate token, the first table wins.
		for (int i = 0; i < Expression.faceStrs.length && i < Expression.faceIcons.length; i++) {
			if (Expression.faceStrs[i].equals(token)) {
				return Expression.faceIcons[i];
			}
		}
		for (int i = 0; i < Expression.two_faceStrs.length && i < Expression.two_faceIcons.length; i++) {
			if (Expression.two_faceStrs[i].equals(token)) {
				return Expression.two_faceIcons[i];
			}
		}
		return 0;
	}

	private static FeedContent blog(String content) {
		// Only text starting with "{" after trimming is parsed, so plain posts skip JSON parsing.
		// A parse failure gives null.
		if (content == null || !content.trim().startsWith("{")) {
			return null;
		}
		try {
			return JSONUtil.parseJSON(content, FeedContent.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static PresetMenu menuOf(String tagName) {
		Context app = GlobalApplication.getContext();
		// When the application context is missing or of another type, there is no menu and the tag
		// stays unclickable.
		if (app instanceof GlobalApplication) {
			return ((GlobalApplication) app).menuWithTagName(tagName);
		}
		return null;
	}

	/**
	 * A new span each time: setting the same span object again on a Spannable moves it instead of
	 * adding a second one.
	 */
	private static ForegroundColorSpan linkColor(Context context) {
		return new ForegroundColorSpan(context.getResources().getColor(R.color.color_3268b8));
	}
}
