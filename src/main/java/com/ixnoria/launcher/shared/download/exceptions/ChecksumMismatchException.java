package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the downloaded file does not have the expected checksum
 */
public class ChecksumMismatchException extends UpdateResourceFailedException
{
	public ChecksumMismatchException(String s)
	{
		super(s);
	}
}
