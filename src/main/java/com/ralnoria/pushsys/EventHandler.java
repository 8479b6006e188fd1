/*
 * Callbacks for read, write and connect-completion events on a channel's SelectionKey.
 */
package com.ralnoria.pushsys;

import java.nio.channels.SelectionKey;

public interface EventHandler 
{
	public int OnRead(SelectionKey key);
	public int OnWrite(SelectionKey key);
	public int OnConnected(int err, SelectionKey key);
}
