package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Marks the classes that exchange verbs.
 */
public interface VerbConst
{
}
