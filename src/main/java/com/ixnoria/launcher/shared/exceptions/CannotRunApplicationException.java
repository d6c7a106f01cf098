package com.ixnoria.launcher.shared.exceptions;

/**
 * the application process could not be started
 */
public class CannotRunApplicationException extends Exception
{
	public CannotRunApplicationException()
	{
		super();
	}
}
