package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the meta data could not be downloaded or parsed
 */
public class MetaDataNotAvailableException extends Exception
{
	public MetaDataNotAvailableException()
	{
		super();
	}

	public MetaDataNotAvailableException(String s)
	{
		super(s);
	}
}
