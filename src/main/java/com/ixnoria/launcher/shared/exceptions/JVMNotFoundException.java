package com.ixnoria.launcher.shared.exceptions;

/**
 * no Java executable was found to run the application
 */
public class JVMNotFoundException extends Exception
{
	public JVMNotFoundException()
	{
		super();
	}
}
