package com.ixnoria.launcherexecutable.exceptions;

/**
 * generic critical exception
 */
public class CriticalErrorException extends Exception
{
	/**
	 * Constructs a <code>CriticalErrorException</code> with the specified
	 * detail message.
	 * @param s the detail message
	 */
	public CriticalErrorException(String s)
	{
		super(s);
	}
}
