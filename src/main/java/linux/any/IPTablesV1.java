package linux.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collects iptables and ip6tables listings into two tables: one row per chain header and one row
 * per rule line. Parsing depends on the English, column-aligned layout of "iptables -L -v -x".
 */
public class IPTablesV1 extends CollectorV2
{
	// Constants and Variables
	// ----------------------------------
	private final static int RELEASE = 1;
	/**
	 * Index order matters: index 0 is the chain table and index 1 the rule table, matching
	 * TABLE_DEFINITION and the inputMsg slots filled in executeV2.
	 */
	private final static String[] TABLENAME =
	{
		"LINUX_IPTABLES_CHAINS_V1",
		"LINUX_IPTABLES_CHAIN_RULES_V1"
	};

	// Description of the collector.
	private final static String DESCRIPTION =
		"Description: This collector returns IPv4 and/or IPv6 packet filter rules from IPTables.\n"
		+ " Command: For IPv4 packet filtering: iptables\n For IPv6 packet filtering: ip6tables";

	private final static String[] COMPATIBLE_OS =
	{ "LINUX" };

	// Name of the arguments that are passed to the collector
	private final static String[] PARAMETERS =
	{
		"COMMAND_PATH",
		"TABLES",
		"CHAINS",
		"RESOLVE_ADDRESSES"
	};

	/**
	 * Taken from the runtime class, so the collector catalog name below follows the class name.
	 * Renaming the class also renames the catalog looked up for HCVLA0050E.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();

	// Name of the common message catalog and the message catalog of this collector
	private final static String COMMON_MESSAGE_CATALOG =
		"com.ibm.jac.msg.CollectorMessages";

	private final String COLLECTOR_MESSAGE_CATALOG =
		COLLECTOR_NAME + "Messages";

	// Name of the methods that you use more than once.
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	/**
	 * These are searched before any COMMAND_PATH entries, and the first directory holding the file
	 * wins.
	 */
	private final static String[] DEFAULT_COMMAND_LOCATION =
	{
		"/sbin/",
		"/usr/sbin/"
	};

	private final static String IPV4_COMMAND_NAME = "iptables";
	private final static String IPV6_COMMAND_NAME = "ip6tables";

	/**
	 * Matched case-insensitively against the last header token once its closing parenthesis is
	 * removed.
	 */
	private final static String REFS = "references";

	private final static String CHAIN = "Chain";

	/**
	 * Three spaces, used three ways: as a chain argument that trims to nothing, so every chain is
	 * listed; as the address flag when names are resolved, so no -n is passed; and as the marker
	 * of a blank column in rule output.
	 */
	private final static String BLANKS = "   ";

	/**
	 * Keeps addresses and ports numeric, so no name lookups run. This is the default when
	 * RESOLVE_ADDRESSES is absent or 0.
	 */
	private final static String NUMERIC = "-n";

	private final static String UNIX_SHELL = "/bin/sh";

	/**
	 * Forces untranslated output, because the parser matches the English words "Chain" and
	 * "references".
	 */
	private final static String UNIX_LOCALE = "LANG=C";

	/**
	 * Packet counts are divided by KILO_BYTES and byte counts by MEGA_BYTES with integer division:
	 * 2048 packets are stored as 2, 3145728 bytes as 3, and 1023 packets as 0.
	 */
	private final static int KILO_BYTES = 1024;
	private final static int MEGA_BYTES = KILO_BYTES * KILO_BYTES;

	/**
	 * Stored as Short values in the IS_IPV6 columns: TRUE for rows from ip6tables, FALSE for rows
	 * from iptables.
	 */
	private final static short TRUE = 0x1;
	private final static short FALSE = 0x0;

	/**
	 * Column order fixes the array indexes used when rows are built. Chain rows put IS_IPV6 at 6;
	 * rule rows put packets at 10, bytes at 11 and IS_IPV6 at 12.
	 */
	static private final CollectorTable.Column TABLE_DEFINITION[][] =
	{
		/* Table */
		{	new CollectorTable.Column("TABLE_NAME",
				Types.VARCHAR,
				32),
			new CollectorTable.Column("CHAIN_NAME",
				Types.VARCHAR,
				32),
			new CollectorTable.Column("CHAIN_POLICY",
				Types.VARCHAR,
				32),
			new CollectorTable.Column("CHAIN_PACKETS_COUNT",
				Types.INTEGER,
				0),
			new CollectorTable.Column("CHAIN_BYTES_COUNT",
				Types.INTEGER,
				0),
			new CollectorTable.Column("CHAIN_REFERENCE",
				Types.INTEGER,
				0),
			new CollectorTable.Column("IS_IPV6",
				Types.SMALLINT,
				0)
		},
		/* Chain */
		{	new CollectorTable.Column("TABLE_NAME",
				Types.VARCHAR,
				32),
			new CollectorTable.Column("CHAIN_NAME",
				Types.VARCHAR,
				32),
			new CollectorTable.Column("RULE_TARGET",
				Types.VARCHAR,
				32),
			new CollectorTable.Column("RULE_PROTOCOL",
				Types.VARCHAR,
				16),
			new CollectorTable.Column("RULE_OPTION",
				Types.VARCHAR,
				16),
			new CollectorTable.Column("RULE_IN_INTERFACE",
				Types.VARCHAR,
				16),
			new CollectorTable.Column("RULE_OUT_INTERFACE",
				Types.VARCHAR,
				16),
			new CollectorTable.Column("RULE_SOURCE",
				Types.VARCHAR,
				256),
			new CollectorTable.Column("RULE_DESTINATION",
				Types.VARCHAR,
				256),
			new CollectorTable.Column("RULE_OTHER_OPTIONS",
				Types.VARCHAR,
				256),
			new CollectorTable.Column("RULE_PACKETS",
				Types.INTEGER,
				0),
			new CollectorTable.Column("RULE_BYTES",
				Types.INTEGER,
				0),
			new CollectorTable.Column("IS_IPV6",
				Types.SMALLINT,
				0)
		}
	};

	// Methods
	// -------------------------------------
	/** Returns an array of names identifying the operating
	 * systems on which this collector can run.
	 *
	 * @return the array of compatible operating systems
	 */
	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS;
	}

	/**  Returns release number of the collector.
	 * @return release number
	 */
	public int getReleaseNumber()
	{
		return RELEASE;
	}

	/** Creates a description for this collector.
	 * @return the collector description
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/** Returns the set of parameters for the collector.
	 * @return        the names of the collector parameters.
	 */
	public Vector getParameters()
	{
		// A new Vector on each call, so callers can change it without touching PARAMETERS.
		Vector p = new Vector();
		p.addAll(Arrays.asList(PARAMETERS));
		return p;
	}

	/** Returns an array of collector tables.
	 * @return tables The data returned by this collector.
	 */
	public com.ibm.jac.CollectorV2.CollectorTable[] getTables()
	{
		// Builds fresh table objects on each call. executeV2 calls this to read the column names
		// for the header rows.
		CollectorTable tables[] = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++)
		{
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
			{
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	/** Gathers data for this collector.
	 * @return        Message[] One message per table holding the collected data,
	 *                or a single error message if the collection failed.
	 */
	public com.ibm.jac.Message[] executeV2()
	{
		String iptablesCommands[] = new String[2];

		String addressesInput = NUMERIC;
		Vector defaultTableNames;
		Vector tableNamesInput = null;
		Vector chainNamesInput = null;
		Vector addresses = null;

		Message[] inputMsg = null;

		try
		{
			entry(this, EXECUTE_METHOD_NAME);

			// ----------------------------------------------
			//Get the directory paths input by the user.
			// ----------------------------------------------
			Vector pathsInput = removeEmptyStrings(
				getParameterValues(PARAMETERS[0]));

			// Put the normal locations where iptables could be installed (/sbin and /usr/sbin)
			// in front of the user paths
			pathsInput.insertElementAt(
				DEFAULT_COMMAND_LOCATION[0],
				0);
			// Indexes 0 and 1 put /sbin/ and then /usr/sbin/ ahead of the user paths.
			pathsInput.insertElementAt(
				DEFAULT_COMMAND_LOCATION[1],
				1);

			iptablesCommands[0] =
				getFullyQualifiedCommand(pathsInput, IPV4_COMMAND_NAME);

			iptablesCommands[1] =
				getFullyQualifiedCommand(pathsInput, IPV6_COMMAND_NAME);

			// Both commands missing is fatal. One missing is only a warning, and the other command
			// is still run.
			if (iptablesCommands[0] == null && iptablesCommands[1] == null)
			{
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[]
				{ 
					errorMessage(
						"HCVLA0050E",
						COLLECTOR_MESSAGE_CATALOG,
						"Unable to collect the data from the commands {0} and {1}.",
						new Object[]
						{
								IPV4_COMMAND_NAME,
								IPV6_COMMAND_NAME
						})
				};
			}
			else
			{
				if (iptablesCommands[0] == null)
				{
					logMessage(
						"HCVHC0057W",
						COMMON_MESSAGE_CATALOG,
						"The {0} command was not found.",
						new Object[]
						{
							IPV4_COMMAND_NAME
						});
				}
	
				if (iptablesCommands[1] == null)
				{
					logMessage(
						"HCVHC0057W",
						COMMON_MESSAGE_CATALOG,
						"The {0} command was not found.",
						new Object[]
						{
							IPV6_COMMAND_NAME
						});
				}
			}

			// ----------------------------------------------
			//Prepare the default table names values.
			// ----------------------------------------------
			defaultTableNames = getDefaultTables();

			// ----------------------------------------------
			//Get the table names input by the user.
			//If none is given, the default tables are used.
			// ----------------------------------------------
			tableNamesInput = removeEmptyStrings(
				getParameterValues(PARAMETERS[1]));

			// ----------------------------------------------
			// Check if all input values for the table names are valid
			// ----------------------------------------------

			if (tableNamesInput.size() != 0)
			{
				// Counts accepted names. Only filter, nat and mangle pass, so the table name can
				// go unquoted into the shell command below.
				int correctValues = 0;

				for (int i = 0; i < tableNamesInput.size(); i++)
				{
					if (defaultTableNames.contains(tableNamesInput.elementAt(i)))
					{
						correctValues++;
					}
					else
					{
						logMessage(
							"HCVHC0036W",
							COMMON_MESSAGE_CATALOG,
							"An incorrect value of {0} was specified for the {1} parameter.",
							new Object[]
							{
								tableNamesInput.elementAt(i),
								
								PARAMETERS[1]
							});

						// Removing shifts the next element into slot i, so i is stepped back to
						// recheck that slot.
						tableNamesInput.remove(i);
						//Modify the value of i, cause you already removed that element of the vector
						i--;
					}

				}

				// Invalid names alone are only warnings; the call fails only when no name
				// survives.
				if (correctValues == 0)
				{
					// The value of correctValues indicates that none of the values in
					//the table names parameter was correct
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]
					{
						errorMessage(
							"HCVHC0009E",
							COMMON_MESSAGE_CATALOG,
							"Incorrect values for parameter {0} were specified.",
							new Object[]
							{
								PARAMETERS[1]
							})
					};
				}
			}
			else
			{
				// With no table names given, all three default tables are listed.
				tableNamesInput = defaultTableNames;
			}
			// ------------------------------------------------
			//Get the chain names input by the user.
			//If no value was input, an empty string has to be appended to the Vector.
			// ------------------------------------------------

			chainNamesInput = removeEmptyStrings(
				getParameterValues(PARAMETERS[2]));

			if (chainNamesInput.size() == 0)
			{
				// One blank entry makes the loop below run once with no chain argument, which
				// lists every chain of the table.
				chainNamesInput.addElement(BLANKS);
			}

			// ----------------------------------------------
			//Check if the address(links) field has a value.
			//This flag indicates whether or not the user wants
			//the data output in numeric or readable character format.
			//If left blank, use default value which is NUMERIC (see initialization of the variable).
			// ----------------------------------------------
			addresses = removeEmptyStrings(
				getParameterValues(PARAMETERS[3]));

			if (addresses.size() != 0)
			{
				// Empty values were already dropped, so two or more real values here are rejected.
				if (addresses.size() > 1)
				{
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]
					{
						errorMessage(
							"HCVHC0010E",
							COMMON_MESSAGE_CATALOG,
							"Parameter {0} cannot have more than one value.",
							new Object[]
							{ PARAMETERS[3]
							})
					};
				}

				if (addresses.elementAt(0).toString().trim().equals("1"))
				{
					// resolve the addresses:
					// run the command without the -n flag
					addresses.setElementAt(BLANKS, 0);
					// Resolving means omitting -n; the blank placeholder leaves nothing after -x
					// in the command.
					addressesInput = (String) addresses.elementAt(0);

				}
				else if (addresses.elementAt(0).toString().trim().equals("0"))
				{
					// numeric output: run the command with the -n flag
					addressesInput = NUMERIC;
				}
				else
				{
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[]
					{
						errorMessage(
							"HCVHC0009E",
							COMMON_MESSAGE_CATALOG,
							"Incorrect values for parameter {0} were specified.",
							new Object[]
							{ PARAMETERS[3]
							})
					};
				}
			}

			// Create one message per table, headed by its column names.
			//

			inputMsg = new Message[TABLENAME.length];

			// Each message starts with one String[] row of column names, and data rows follow as
			// Object[] in the same order.
			Vector columns[] = new Vector[TABLENAME.length];
			CollectorTable collTables[] = getTables();

			for (int i = 0; i < TABLENAME.length; i++)
			{
				inputMsg[i] = new Message(TABLENAME[i]);
				columns[i] = collTables[i].getColumns();
				String[] colNames = new String[columns[i].size()];

				for (int j = 0; j < columns[i].size(); j++)
				{
					colNames[j] =
						((CollectorV2.CollectorTable.Column) columns[i].elementAt(j))
							.getName();
				}
				inputMsg[i].getDataVector().addElement(colNames);
			}

			boolean iptablesLaunchFailed =  false;
			String chainName = null;
			// Index 0 is iptables and 1 is ip6tables. A command that was not found is skipped, and
			// j also picks the IS_IPV6 value.
			for (int j = 0; j < iptablesCommands.length; j++)
			{
				if (iptablesCommands[j] == null)
					continue;

				boolean dataRetrieved = false;

				// ----------------------------------------------
				//Parsing the output of the iptables command.
				//The command will be run for each table name and chain name.
				//The arguments of a command have the following shape:
				//
				//iptables -t <tableNameInput> -L <chainNameInput> -v -x <addressesInput>
				//
				// Each input parameter is an element in a Vector
				// ----------------------------------------------
				search_tables: for (int i = 0; i < tableNamesInput.size(); i++)
				{
					// One command run per table and chain pair, so 3 tables and 2 chains give 6
					// runs per command.
					for (int k = 0; k < chainNamesInput.size(); k++)
					{
						// Quote the user-supplied values so that the shell takes them literally.
						String commandArg = "'" + iptablesCommands[j].replace("'", "'\\''") + "'";
						// A blank placeholder stays unquoted so that -L gets no chain argument;
						// quoting it would hand the shell a chain name of spaces.
						String chainArg = chainNamesInput.elementAt(k).toString();
						if (chainArg.trim().length() > 0)
						{
							chainArg = "'" + chainArg.replace("'", "'\\''") + "'";
						}

						//Arguments for the command to be executed
						String[] iptablesOptions =
						{
							UNIX_SHELL,
							"-c",
							UNIX_LOCALE
								+ " "
								+ commandArg
								+ " -t "
								+ tableNamesInput.elementAt(i)
								+ " -L "
								+ chainArg
								+ " -v -x "
								+ addressesInput
						};

						Runtime runtime = null;
						Process process = null;

						BufferedReader iptablesInput = null;
						BufferedReader iptablesError = null;

						String iptablesInputLine = null;

						try
						{
							runtime = Runtime.getRuntime();
							// sh -c receives one string, for example: LANG=C '/sbin/iptables' -t
							// filter -L 'INPUT' -v -x -n
							process = runtime.exec(iptablesOptions);
							iptablesInput =
								new BufferedReader(
									new InputStreamReader(process.getInputStream()));
							iptablesError =
								new BufferedReader(
									new InputStreamReader(process.getErrorStream()));
						}
						catch (IOException io_ex)
						{
							logMessage(
									"HCVHC0043W",
									COMMON_MESSAGE_CATALOG,
									"An unexpected error occurred while running the {1} command. The error message returned was: {0}.",
									new Object[] 
									{
										io_ex.toString(), 
										iptablesCommands[j]
									});
							
							// A launch failure ends the table loop. For iptables it falls through
							// to ip6tables when that exists; otherwise the whole call fails.
							if (j == 0)
							{
								if (iptablesCommands[1] == null)
								{
									stackTrace(io_ex, this, EXECUTE_METHOD_NAME);
						
									exit(this, EXECUTE_METHOD_NAME);
									return new Message[]
									{ 
										errorMessage(
											"HCVLA0050E",
											COLLECTOR_MESSAGE_CATALOG,
											"Unable to collect the data from the commands {0} and {1}.",
											new Object[]
											{
												IPV4_COMMAND_NAME,
												IPV6_COMMAND_NAME
											})
									};
								}
								else
								{
									// Recorded so that a later ip6tables launch failure, which
									// leaves no data, returns the error.
									iptablesLaunchFailed = true;
									break search_tables;
								}
							}
							else
							{
								// An ip6tables launch failure after iptables ran returns the rows
								// gathered so far.
								if (iptablesCommands[0] == null || 
									iptablesLaunchFailed == true)
								{
									stackTrace(io_ex, this, EXECUTE_METHOD_NAME);
								
									exit(this, EXECUTE_METHOD_NAME);
									return new Message[]
									{ 
										errorMessage(
											"HCVLA0050E",
											COLLECTOR_MESSAGE_CATALOG,
											"Unable to collect the data from the commands {0} and {1}.",
											new Object[]
											{
												IPV4_COMMAND_NAME,
												IPV6_COMMAND_NAME
											})
									};
								}
								else
								{
									// One of the two commands (iptables or ip6tables) success
									// will return with the data
									return inputMsg;
								}
							}					
						}
						
						try
						{
							while (true)
							{
								// Stdout is read to end of stream before waitFor, so the exit code
								// is checked only after all output is consumed.
								iptablesInputLine = iptablesInput.readLine();
								if (iptablesInputLine == null)
								{
									// A non-zero exit code means the command failed: log its error output.
									if (process.waitFor() != 0)
									{
										StringBuffer errorText = new StringBuffer("");
										if (iptablesError.ready())
										{
											String errorLine;
											while ((errorLine = iptablesError.readLine()) != null)
											{
												errorText.append(errorLine);
											}
										}
										logMessage(
												"HCVHC0033W",
												COMMON_MESSAGE_CATALOG,
												"The {0} command returned the following error message: {1}.",
												new Object[]
												{
													iptablesCommands[j],
													errorText
												});
									}
									break;
								}

								// Lines are trimmed before tokenizing, so the column positions
								// below are measured from the first non-blank character.
								iptablesInputLine = iptablesInputLine.trim();
								if (iptablesInputLine.length() == 0)
								{
									continue;
								}
								
								StringTokenizer tk = new StringTokenizer(iptablesInputLine);
								
								// Token count of the whole line, taken before any token is
								// consumed.
								int numofElem = tk.countTokens();

								// This is the header field for a chain.
								// Here we find out how the default policy for this chain is configured,
								// counters etc.
								if (iptablesInputLine.startsWith(CHAIN))
								{
									// If we get fewer than 4 elements, skip to the next line in the input.
									// Because the data we need is always 4 elements or longer, we don't bother
									// about the elementsin between.
									if (numofElem < 4)
									{
										logMessage(
												"HCVHC0032W",
												COMMON_MESSAGE_CATALOG,
												"Unexpected output was returned by the {0} command. The unexpected output was: {1}.",
												new Object[]
												{
													iptablesCommands[j], 
													iptablesInputLine
												});
										continue;
									}

									
									// Only a well-formed chain header counts as data; rule lines
									// alone do not clear the warning logged after the loop.
									dataRetrieved = true;
									
									
									//return data
									Object chainColumnData[] = new Object[columns[0].size()];
									
									chainColumnData[0] =  tableNamesInput.elementAt(i);

									String token;
									// Skips the word "Chain".
									token = tk.nextToken();

									// Store the chain name
									chainName = tk.nextToken();
									chainColumnData[1] = chainName;


									// How does this chain handle packets?
									if (tk.countTokens() == 6)
									{
										// last header (reference count) is missing. This is a default
										// chain such as INPUT
										
										token = tk.nextToken();
										
										// Built-in chain header, for example "(policy ACCEPT 123
										// packets, 456 bytes)". "(policy" was just skipped; next
										// come the policy, the packet count, the word "packets,"
										// and the byte count.
										token = tk.nextToken();
										token = token.trim();
										
										chainColumnData[2] = token;
										
										
										token = tk.nextToken();
										
										token = token.trim();
										chainColumnData[3] = getPktsBytesCount(token, KILO_BYTES, iptablesCommands[j], iptablesInputLine);
										
										token = tk.nextToken();
										
										// Here we have the number of bytes.
										token = tk.nextToken();
										token = token.trim();
										chainColumnData[4] = getPktsBytesCount(token, MEGA_BYTES, iptablesCommands[j], iptablesInputLine);
									}
									else if (tk.countTokens() == 2)
									{
										// User chain header "(2 references)" leaves two tokens;
										// the count is "(2" with its "(" cut. Columns not filled
										// by the branch taken stay null.
										String tmpData = null;
										
										// The reference count, preceded by "(".
										String countData = tk.nextToken();
										countData.trim();
										
										// The "references)" label.
										tmpData = tk.nextToken();
										tmpData = tmpData.trim();
										// Drops the trailing ")" before comparing with REFS.
										if (tmpData.substring(0, tmpData.length() - 1).equalsIgnoreCase(REFS))
										{
											// We did get a reference count.
											tmpData = countData.substring(1);
											try
											{
												// An unparsable count is logged and the column is
												// left null.
												chainColumnData[5] = new Integer(Integer.parseInt(tmpData));
											}
											catch (NumberFormatException nfe)
											{
												// The NumberFormatException is thrown if the output from the command 
												// does not match what is expected, that is, unusual output is returned. 
												logMessage("HCVHC0032W",
													COMMON_MESSAGE_CATALOG,
													"Unexpected output was returned by the {0} command." +
														" The unexpected output was: {1}.",
													new Object[]{
														iptablesCommands[j],
														iptablesInputLine});
											}
										}
									}
									
									if (j == 1)
									{
										chainColumnData[6] = new Short(TRUE); 
									}
									else
									{
										chainColumnData[6] = new Short(FALSE); 
									}

									// iptables prints a column title line after the header; the
									// readLine below discards it so it is not parsed as a rule.
									inputMsg[0].getDataVector().addElement(chainColumnData);

									// read the header of the data returned.
									iptablesInput.readLine();
								}
								else
								{
									// This is data for a chain.
									// Check if it was returned as expected.
									if (numofElem < 7)
									{
										// Fewer than seven tokens cannot fill packets, bytes,
										// protocol, in, out, source and destination, so the line
										// is logged and skipped.
										logMessage(
												"HCVHC0032W",
												COMMON_MESSAGE_CATALOG,
												"Unexpected output was returned by the {0} command. The unexpected output was: {1}.",
												new Object[]
													{
														iptablesCommands[j], 
														iptablesInputLine
													});
										continue;
									}
									
									
									//return data
									String tmpData = null;
									Object ruleColumnData[] = new Object[columns[1].size()];
									ruleColumnData[0] = tableNamesInput.elementAt(i);
									// chainName persists across lines and holds the name from the
									// most recent chain header read.
									ruleColumnData[1] = chainName;

									// Since -v is set, the first 2 fields are the number of packets
									// and bytes. -x makes iptables print exact values instead of
									// converting them to K, M, G.
									int tmpRem = 0;
									
									String tmpStr = tk.nextToken();
									// tmpRem is the length of the line from the second token on:
									// "12 3456   ACCEPT ..." gives the length of "3456   ACCEPT
									// ...".
									tmpRem = iptablesInputLine.substring(tmpStr.length()).trim().length();
									ruleColumnData[10] = getPktsBytesCount(tmpStr, KILO_BYTES, iptablesCommands[j], iptablesInputLine.substring(tmpStr.length()).trim());
									tmpStr = tk.nextToken();
									// The log text for a byte-count error is the text that follows
									// the byte count.
									ruleColumnData[11] = getPktsBytesCount(tmpStr, MEGA_BYTES, iptablesCommands[j], iptablesInputLine.substring(iptablesInputLine.length()-tmpRem).substring(tmpStr.length()));
									
									if (j == 1)
									{
										ruleColumnData[12] = new Short(TRUE); 
									}
									else
									{
										ruleColumnData[12] = new Short(FALSE); 
									}

									
									// tmpStr becomes the text right after the byte count with its
									// leading blanks kept, so a missing target shows as a run of
									// spaces.
									tmpStr = iptablesInputLine.substring(iptablesInputLine.length()-tmpRem).substring(tmpStr.length());
									// Target is optional in -v output; a blank target column means
									// the next token is the protocol.
									if (!tmpStr.startsWith(BLANKS))
									{
										// The -v flag was used, first field should be the target.
										tmpData = tk.nextToken();
										ruleColumnData[2] = tmpData;
									}
									
									tmpData = tk.nextToken();
									ruleColumnData[3] = tmpData;

									// Same test for the opt column, past the protocol column's
									// padding to five characters: three blanks there mean opt is
									// empty and the next token is the in interface.
									if (!tmpStr.substring(tmpStr.indexOf(tmpData) + Math.max(tmpData.length(), 5)).startsWith(BLANKS))
									{
										tmpData = tk.nextToken();
										ruleColumnData[4] = tmpData;
									}

									// In, out, source and destination follow in fixed order.
									tmpData = tk.nextToken();
									ruleColumnData[5] = tmpData;

									tmpData = tk.nextToken();
									ruleColumnData[6] = tmpData;

									tmpData = tk.nextToken();
									ruleColumnData[7] = tmpData;

									tmpData = tk.nextToken();	
									ruleColumnData[8] = tmpData;

									

									// All remaining tokens are stored, joined by one blank.
									// RULE_OTHER_OPTIONS stays null when none remain.
									String otherOptions = "";
									if (tk.hasMoreTokens())
									{
										otherOptions = otherOptions + tk.nextToken();
										while (tk.hasMoreTokens())
										{
											otherOptions = otherOptions + " " + tk.nextToken();
										}
										ruleColumnData[9] = otherOptions;
									}
									inputMsg[1].getDataVector().addElement(ruleColumnData);
								}
							}
						}
						catch (IOException e)
						{
							logMessage(
									"HCVHC0044W",
									COMMON_MESSAGE_CATALOG,
									"An unexpected error occurred while reading the output from the {1} command." +
										" The error message returned was: {0}.",
									new Object[]{
										e.toString(), 
										iptablesCommands[j]});
						}
						finally
						{
							// Runs after every command run, normal or not. Cleanup errors are
							// ignored so the loop goes on with the next chain.
							try
							{
								if (process != null)
								{
									process.destroy();
								}

								if (iptablesInput != null)
								{
									iptablesInput.close();
								}

								if (iptablesError != null)
								{
									iptablesError.close();
								}
							}
							catch (Exception is)
							{}
						}
					}
				}
				// Logged per command when no valid chain header was read across all its tables and
				// chains.
				if (dataRetrieved == false)
				{
					logMessage(
						"HCVHC0034W",
						COMMON_MESSAGE_CATALOG,
						"The {0} command did not return any valid data.",
						new Object[]{
							iptablesCommands[j]});
				}
			}			
		}
		catch (Exception e)
		{
			// Any uncaught exception discards the rows collected so far and returns one error
			// message.
			exit(this, EXECUTE_METHOD_NAME);
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			return new Message[]
			{ errorMessage(
					"HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. "
						+ "The following exception was not handled: {2}.",
					new Object[]
					{
						COLLECTOR_NAME,
						EXECUTE_METHOD_NAME,
						e.getClass().getName()
					})
			};
		}

		exit(this, EXECUTE_METHOD_NAME);
		return inputMsg;
	}

	/** This method removes all the empty strings from a Vector
	 * and returns a new Vector containing only the values
	 * that are not empty strings.
	 */
	private Vector removeEmptyStrings(Vector v)
	{
		entry(this, "removeEmptyStrings()");

		String curData;
		String trimmedData;
		Vector filteredData = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			// Elements must be Strings or null; nulls are skipped.
			curData = (String) v.elementAt(i);

			// Parameters with no values entered in the UI will be returned
			// as null Strings.  In this case we do not add to the vector.
			if (curData != null)
			{
				trimmedData = curData.trim();

				// Kept values are trimmed, so "  nat " is compared as "nat".
				if (trimmedData.length() > 0)
				{
					filteredData.add(trimmedData);
				}
			}
		}
		exit(this, "removeEmptyStrings()");
		return filteredData;
	}

	/** 
	 * This method searches for an executable file called {@code commandName}, 
	 * given a list of potential paths in which the 
	 * executable may reside. The objective is to obtain the FQ
	 * path to the executable.
	 *
	 * @param  paths  List of possible paths for the executable
	 * @param  commandName  Name of the executable
	 * @return        Fully qualified path and name of the executable
	 *		  or null if not found
	 */
	private String getFullyQualifiedCommand(Vector paths, String commandName)
	{
		entry(this, "getFullyQualifiedCommand()");

		String fullyQualifiedCommand = null;

		for (int i = 0; i < paths.size(); i++)
		{
			// Adds "/" only when the trimmed path does not already end with one: "/opt/bin" and
			// "/opt/bin/" both give "/opt/bin/iptables".
			if (paths.elementAt(i).toString().trim().lastIndexOf("/")
				== paths.elementAt(i).toString().trim().length() - 1)
			{
				fullyQualifiedCommand =
					paths.elementAt(i).toString().trim() + commandName;
			}
			else
			{
				fullyQualifiedCommand =
					paths.elementAt(i).toString().trim()
						+ "/"
						+ commandName;
			}

			File file = new File(fullyQualifiedCommand);

			// Only existence is checked, and the first path holding such a file is returned.
			if (file.exists())
			{
				exit(this, "getFullyQualifiedCommand()");
				return fullyQualifiedCommand;
			}
		}

		exit(this, "getFullyQualifiedCommand()");
		return null;

	}

	/* This method returns the default tables to be checked if the table name parameter is not supplied. 
	 * These are the 3 tables used by packet filtering which are checked if no table name parameter is specified.
	 * Returned:
	 *      Vector of tables.
	 */
	private Vector getDefaultTables()
	{
		// Returns a new Vector on each call. Table names are checked with contains, which uses
		// equals, so "NAT" is rejected.
		entryExit(this, "getDefaultTables");
		Vector tableNames = new Vector(3);
		tableNames.addElement("filter");
		tableNames.addElement("nat");
		tableNames.addElement("mangle");
		return tableNames;
	}

	private int getPktsBytesCount(String pktsBytesCount, int divisor, String command, String data)
	{
		entryExit(this, "getPktsBytesCount");
		
		int ret = 0;
		
		try
		{
			// Non-numeric text throws NumberFormatException; the warning is logged and 0 is
			// returned. Exact counts may pass Integer.MAX_VALUE, so they are read as long.
			// Integer division truncates, so 5000 / 1024 gives 4.
			ret = (int)(Long.parseLong(pktsBytesCount)/divisor);
		}
		catch (NumberFormatException nfe)
		{
			// The NumberFormatException is thrown if the output from the command 
			// does not match what is expected, that is, unusual output is returned. 
			logMessage("HCVHC0032W",
			COMMON_MESSAGE_CATALOG,
			"Unexpected output was returned by the {0} command. The unexpected output was: {1}.",
			new Object[]{command, data});
		}
		
		return ret;
	}
}
