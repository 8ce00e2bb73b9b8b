// Stand-in for the compliance host's collector framework (com.ibm.jac), which can't be had:
// only the members that IPTablesV1 and the start (Host) call.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class CollectorV2
{
	/** What the host hands the collector: each parameter name with its values in order. */
	final Hashtable<String, Vector<String>> parameters = new Hashtable<>();

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/** The values handed under name; empty when none, and an element may be null. */
	protected Vector getParameterValues(String name)
	{
		return parameters.getOrDefault(name, new Vector<String>());
	}

	/** Writes the message under key to standard error, as the host's log. */
	protected void logMessage(String key, String catalog, String defaultText, Object[] args)
	{
		System.err.println(key + ": " + text(key, catalog, defaultText, args));
	}

	/** Returns the message under key as an error for the host to show. */
	protected Message errorMessage(String key, String catalog, String defaultText, Object[] args)
	{
		Message message = new Message(key);
		message.errorText = text(key, catalog, defaultText, args);
		return message;
	}

	/** The text under key in the bundle named catalog, else defaultText, with args filled in. */
	private static String text(String key, String catalog, String defaultText, Object[] args)
	{
		String pattern = defaultText;
		try
		{
			pattern = ResourceBundle.getBundle(catalog).getString(key);
		}
		catch (MissingResourceException notInCatalog)
		{}
		return MessageFormat.format(pattern, args);
	}

	/** Trace of method entry and exit: off in this stand-in. */
	protected void entry(Object source, String method)
	{}

	protected void exit(Object source, String method)
	{}

	protected void entryExit(Object source, String method)
	{}

	protected void stackTrace(Throwable thrown, Object source, String method)
	{
		thrown.printStackTrace();
	}

	public static class CollectorTable
	{
		final String name;
		private final Vector<Column> columns = new Vector<>();

		public CollectorTable(String name)
		{
			this.name = name;
		}

		public void addColumn(Column column)
		{
			columns.addElement(column);
		}

		public Vector getColumns()
		{
			return columns;
		}

		public static class Column
		{
			final String name;
			/** A java.sql.Types code: 12 VARCHAR, 4 INTEGER, 5 SMALLINT. */
			final int type;
			final int length;

			public Column(String name, int type, int length)
			{
				this.name = name;
				this.type = type;
				this.length = length;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
