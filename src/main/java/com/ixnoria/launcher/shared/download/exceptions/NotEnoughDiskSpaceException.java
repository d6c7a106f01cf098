package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the disk has not enough space for the resource
 */
public class NotEnoughDiskSpaceException extends UpdateResourceFailedException
{
	public NotEnoughDiskSpaceException(String s)
	{
		super(s);
	}
}
