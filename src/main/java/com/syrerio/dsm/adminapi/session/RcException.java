package com.syrerio.dsm.adminapi.session;

import java.io.IOException;

/**
 * A failure of the session, with its return code.
 */
public class RcException extends IOException
{
	private static final long serialVersionUID = 1L;

	private int _rc;

	public RcException(int rc)
	{
		super("rc " + rc);
		_rc = rc;
	}

	public int rc()
	{
		return _rc;
	}
}
