package com.ixnoria.launcher.shared.download.exceptions;

/**
 * the same wrong checksum was downloaded again
 */
public class RecurrentWrongChecksumException extends UpdateResourceFailedException
{
	public RecurrentWrongChecksumException(String s)
	{
		super(s);
	}
}
