package com.ixnoria.launcher.shared.download.exceptions;

/**
 * Windows parental control blocked the download
 */
public class WindowsParentalControlException extends UpdateResourceFailedException
{
	public WindowsParentalControlException(String s)
	{
		super(s);
	}
}
