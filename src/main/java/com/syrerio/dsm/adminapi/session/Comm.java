package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.io.IOException;

/**
 * This is the transport under a session. Methods that can fail at the socket level throw
 * IOException, while openConnection reports failure through its int result.
 */
public abstract class Comm
{
	protected static final APILogger logger = APILogger.getLogger(APILogGroups.API_TCP);
	
	/*** API ********************************************************/

	// Establishes a connection to the specified host and port
	public abstract int openConnection(String host, int port);

	// Closes the connection to the host
	public abstract void closeConnection();

	//  Receive len bytes from the connection
	public abstract byte[] receive(int len) throws IOException;

	//  Receive len bytes from the connection into buffer starting from its offset
	public abstract int receive(byte[] buffer, int offset, int len) throws IOException;

	//  Send data to the connection
	public abstract int send(byte[] data) throws IOException;

	public abstract void flush() throws IOException;

	public abstract boolean isConnected();

	/**
	 * Switches to the longer timeout; normalCommTimeout switches back to the regular one.
	 */
	public abstract void extendCommTimeout();
	
	public abstract void normalCommTimeout();
}
