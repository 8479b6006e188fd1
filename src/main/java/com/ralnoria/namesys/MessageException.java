/*
 * Checked exception that carries only a text message for its callers.
 */
package com.ralnoria.namesys;

public class MessageException extends Exception {

	public MessageException(String message)
	{
		super(message);
	}
}
