/*
 * Checked exception with a message text, thrown for bad headers or bodies.
 */
package com.ralnoria.pushsys;

public class InvalidateMessageException extends Exception
{
	public InvalidateMessageException(String string) 
	{
		super(string);
	}

}
