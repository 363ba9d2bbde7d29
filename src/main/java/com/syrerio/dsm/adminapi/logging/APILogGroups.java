package com.syrerio.dsm.adminapi.logging;

/**
 * The trace groups: each trace line names the group of the logger that wrote it.
 */
public enum APILogGroups
{
	API, API_TCP, API_SESSION, API_CACHE
}
