package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the HTTP response header does not fit the resource
 */
public class HTTPResponseHeaderException extends UpdateResourceFailedException
{
	public HTTPResponseHeaderException(String s)
	{
		super(s);
	}
}
