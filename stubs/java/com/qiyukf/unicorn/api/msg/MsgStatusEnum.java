// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): state of a session's last message.
package com.qiyukf.unicorn.api.msg;

/**
 * State of a session's last message. The stand-in carries no messages, so it reports none.
 */
public enum MsgStatusEnum {
}
