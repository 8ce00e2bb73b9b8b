// Stand-in for the compliance host's Message (com.ibm.jac), which can't be had: a named list of
// rows, or an error whose text the host shows.
package com.ibm.jac;

import java.util.Vector;

public class Message
{
	final String name;
	/** Set only on an error message, whose name is its key. */
	String errorText;
	private final Vector<Object> data = new Vector<>();

	public Message(String name)
	{
		this.name = name;
	}

	public Vector getDataVector()
	{
		return data;
	}
}
