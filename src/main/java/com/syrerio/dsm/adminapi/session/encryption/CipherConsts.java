package com.syrerio.dsm.adminapi.session.encryption;

/**
 * Marks the classes that use the session's cipher.
 */
public interface CipherConsts
{
}
