package com.syrerio.dsm.adminapi.session;

/**
 * Marks the session handlers.
 */
public interface GlobalConst
{
}
