package com.syrerio.dsm.adminapi.util;

/**
 * What the cache management file holds: the day of the year of the last expiry and of the last clearing.
 */
public class CMProps
{
	public int expDay;
	public int clearDay;
}
