package com.ixnoria.launcher.shared.download.exceptions;

/**
 * timeout while connecting, as opposed to a read timeout
 */
public class SocketConnectTimeoutException extends java.net.SocketTimeoutException
{
	public SocketConnectTimeoutException(String s)
	{
		super(s);
	}
}
