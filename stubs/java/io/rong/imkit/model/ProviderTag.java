// Stand-in for the RongCloud IMKit SDK (not served by any registry): names the content type a message template renders.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a MessageProvider: the content class it renders.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

	/**
	 * The SDK's tag also has layout flags.
	 */
	Class<? extends MessageContent> messageContent();
}
