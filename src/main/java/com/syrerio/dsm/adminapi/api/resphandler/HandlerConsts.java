package com.syrerio.dsm.adminapi.api.resphandler;

/**
 * Marks the reply document handler.
 */
public interface HandlerConsts
{
}
