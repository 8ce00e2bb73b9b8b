// The start: a stand-in for the compliance host's part, which can't be had. It loads the collector
// by class name, prints what the host reads to register it, hands it the NAME=VALUE arguments as
// parameters, calls executeV2 and prints each message it returns. The collector logs to stderr.
package com.ibm.jac;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.Vector;

public class Host
{
	private static final String COLLECTOR_CLASS = "linux.any.IPTablesV1";

	public static void main(String[] args) throws Exception
	{
		CollectorV2 collector =
			(CollectorV2) Class.forName(COLLECTOR_CLASS).getDeclaredConstructor().newInstance();

		System.out.println("description: " + collector.getDescription());
		System.out.println("compatible OS: " + String.join(" ", collector.getCompatibleOS()));
		System.out.println("release: " + collector.getReleaseNumber());
		System.out.println("parameters: " + String.join(" ", collector.getParameters()));
		for (CollectorV2.CollectorTable table : collector.getTables())
		{
			StringJoiner columns = new StringJoiner(", ", "table " + table.name + ": ", "");
			for (Object column : table.getColumns())
			{
				CollectorV2.CollectorTable.Column c = (CollectorV2.CollectorTable.Column) column;
				columns.add(c.name + " " + JDBCType.valueOf(c.type).getName() + "(" + c.length + ")");
			}
			System.out.println(columns);
		}

		// A name given twice has two values; NAME= gives null, as the host does for an empty field.
		for (String arg : args)
		{
			String[] nameValue = arg.split("=", 2);
			collector.parameters.computeIfAbsent(nameValue[0], name -> new Vector<>())
				.add(nameValue.length > 1 && !nameValue[1].isEmpty() ? nameValue[1] : null);
		}

		for (Message message : collector.executeV2())
		{
			if (message.errorText != null)
			{
				System.out.println("error " + message.name + ": " + message.errorText);
				continue;
			}
			System.out.println("message " + message.name);
			for (Object row : message.getDataVector())
			{
				StringJoiner line = new StringJoiner("|");
				Arrays.stream((Object[]) row).forEach(value -> line.add(String.valueOf(value)));
				System.out.println(line);
			}
		}
	}
}
