package com.ixnoria.launcher.shared.download.exceptions;

/**
 * a resource could not be updated
 */
public class UpdateResourceFailedException extends Exception
{
	public UpdateResourceFailedException(String s)
	{
		super(s);
	}
}
