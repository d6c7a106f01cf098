package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the server answered with an HTTP response code that is not accepted
 */
public class BadHTTPResponseException extends UpdateResourceFailedException
{
	private final int responseCode;

	public BadHTTPResponseException(String s, int responseCode)
	{
		super(s);
		this.responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return responseCode;
	}
}
