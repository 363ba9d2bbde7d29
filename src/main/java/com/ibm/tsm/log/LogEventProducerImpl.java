package com.ibm.tsm.log;

import java.io.Serializable;

/**
 * The base of every logger: a logger can be serialized with the object that holds it.
 */
public class LogEventProducerImpl implements Serializable
{
	static final long serialVersionUID = 1L;
}
