package com.syrerio.dsm.adminapi.session;

/**
 * The function bits that the client announces at sign-on, one table for each kind of server.
 * The bits: 32 XML replies, 36 express server, 37 trusted express client, 48 AES,
 * 51 complex passwords, 53 the push verbs.
 */
public interface SessConst
{
	short[] clientCapabilityTable = { 32 };
	short[] aesCapabilityTable = { 32, 48 };
	short[] cpCapabilityTable = { 32, 48, 51 };
	short[] clientCapabilityTable71 = { 32, 48, 51, 53 };
	short[] expressCapabilityTable = { 32, 36 };
	short[] expressTrustedCapabilityTable = { 32, 36, 37 };
}
