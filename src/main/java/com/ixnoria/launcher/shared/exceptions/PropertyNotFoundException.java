package com.ixnoria.launcher.shared.exceptions;

/**
 * a required configuration property is missing
 */
public class PropertyNotFoundException extends Exception
{
	public PropertyNotFoundException(String s)
	{
		super(s);
	}
}
