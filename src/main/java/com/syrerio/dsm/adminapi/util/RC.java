package com.syrerio.dsm.adminapi.util;

/**
 * Marks the classes whose methods report int return codes.
 */
public interface RC
{
}
