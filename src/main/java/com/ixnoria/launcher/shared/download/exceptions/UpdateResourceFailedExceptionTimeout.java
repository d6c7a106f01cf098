package com.ixnoria.launcher.shared.download.exceptions;

/**
 * a resource could not be updated in time
 */
public class UpdateResourceFailedExceptionTimeout extends UpdateResourceFailedException
{
	public UpdateResourceFailedExceptionTimeout(String s)
	{
		super(s);
	}
}
