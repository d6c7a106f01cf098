package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the user or a running shutdown aborted the download
 */
public class AbortedByUserException extends Exception
{
	public AbortedByUserException(String s)
	{
		super(s);
	}
}
