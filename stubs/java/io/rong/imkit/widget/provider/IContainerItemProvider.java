// Stand-in for the RongCloud IMKit SDK (not served by any registry): renderers of conversation rows.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Renderers of the conversation screen's rows.
 */
public interface IContainerItemProvider {

	/**
	 * Renders one content type (named by @ProviderTag) in the conversation screen; registered
	 * with RongIM.registerMessageTemplate.
	 */
	abstract class MessageProvider<T extends MessageContent> {

		public abstract View newView(Context context, ViewGroup group);

		public abstract void bindView(View view, int position, T content, UIMessage message);

		/** Short text of the content, for lists and notifications. */
		public abstract Spannable getContentSummary(T data);

		/** A tap on the row that the ConversationBehaviorListener did not handle. */
		public abstract void onItemClick(View view, int position, T content, UIMessage message);
	}
}
