// Stand-in for the RongCloud IMLib SDK (not served by any registry): one message of a conversation.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message: its conversation, sender, body and sending state. The id is given when it is
 * stored.
 */
public class Message implements Parcelable {

	/**
	 * This stub's SentStatus has only these four states, while RongCloud's Message.SentStatus also
	 * has READ and DESTROYED, and each of its states carries an int value.
	 */
	public enum SentStatus {
		SENDING, FAILED, SENT, RECEIVED
	}

	private Conversation.ConversationType conversationType;
	private String targetId;
	private int messageId;
	private String senderUserId;
	private MessageContent content;
	private SentStatus sentStatus;
	private String extra;

	public Message() {
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(conversationType == null ? null : conversationType.name());
		dest.writeString(targetId);
		dest.writeInt(messageId);
		dest.writeString(senderUserId);
		dest.writeParcelable(content, flags);
		dest.writeString(sentStatus == null ? null : sentStatus.name());
		dest.writeString(extra);
	}

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			Message message = new Message();
			String type = in.readString();
			message.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
			message.targetId = in.readString();
			message.messageId = in.readInt();
			message.senderUserId = in.readString();
			message.content = in.readParcelable(Message.class.getClassLoader());
			String status = in.readString();
			message.sentStatus = status == null ? null : SentStatus.valueOf(status);
			message.extra = in.readString();
			return message;
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
