/*
 * Runs the collector end to end, checking what the start prints for registration and for each
 * iptables case. Each test sets firewall rules with shell commands inside a fresh network and
 * mount namespace, so the host's own tables stay untouched. It then launches the start in a child
 * JVM in that namespace and reads its standard output followed by the collector's log. The test
 * asserts on substrings: registration lines, pipe-separated rows, error lines and logged warning
 * keys.
 */
package linux.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs the start as a user would, in a child JVM inside a private network and mount namespace,
 * after the given shell commands have set that namespace's rules. Needs root and Debian's iptables.
 */
public class IPTablesV1Test
{
	/** What the start printed to standard output, then what the collector logged. */
	private static String run(String rules, String... parameters) throws Exception
	{
		// The script applies the rules and then execs java, so the child's exit code is the JVM's.
		// sh -c takes the words after the script as $0, $1 and so on, which makes the java path $0
		// and the class path $1.
		List<String> command = new ArrayList<>(Arrays.asList("unshare", "-m", "-n", "sh", "-c",
			rules + "; exec \"$0\" -cp \"$1\" com.ibm.jac.Host \"$@\"",
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			System.getProperty("java.class.path")));
		// Each extra argument is a NAME=VALUE word; repeating a name gives it several values.
		command.addAll(Arrays.asList(parameters));
		// Standard error goes to a file rather than a pipe, so only standard output needs
		// draining.
		File log = File.createTempFile("collector", ".log");
		log.deleteOnExit();
		Process process = new ProcessBuilder(command).redirectError(log).start();
		// Standard output is read to its end before waitFor, so a full pipe cannot stall the
		// child.
		String out = new String(process.getInputStream().readAllBytes());
		// The output is the failure message, so a non-zero exit shows what was printed.
		assertEquals(out, 0, process.waitFor());
		return out + new String(Files.readAllBytes(log.toPath()));
	}

	@Test
	public void registrationGivesDescriptionOsReleaseParametersAndTables() throws Exception
	{
		// "true" leaves the namespace's tables at their empty defaults.
		String out = run("true");
		assertTrue(out, out.startsWith("description: Description: This collector returns IPv4"));
		assertTrue(out, out.contains("\ncompatible OS: LINUX\nrelease: 1\n"
			+ "parameters: COMMAND_PATH TABLES CHAINS RESOLVE_ADDRESSES\n"
			+ "table LINUX_IPTABLES_CHAINS_V1: TABLE_NAME VARCHAR(32), CHAIN_NAME VARCHAR(32),"
			+ " CHAIN_POLICY VARCHAR(32), CHAIN_PACKETS_COUNT INTEGER(0), CHAIN_BYTES_COUNT INTEGER(0),"
			+ " CHAIN_REFERENCE INTEGER(0), IS_IPV6 SMALLINT(0)\n"
			+ "table LINUX_IPTABLES_CHAIN_RULES_V1: TABLE_NAME VARCHAR(32), CHAIN_NAME VARCHAR(32),"
			+ " RULE_TARGET VARCHAR(32), RULE_PROTOCOL VARCHAR(16), RULE_OPTION VARCHAR(16),"
			+ " RULE_IN_INTERFACE VARCHAR(16), RULE_OUT_INTERFACE VARCHAR(16), RULE_SOURCE VARCHAR(256),"
			+ " RULE_DESTINATION VARCHAR(256), RULE_OTHER_OPTIONS VARCHAR(256), RULE_PACKETS INTEGER(0),"
			+ " RULE_BYTES INTEGER(0), IS_IPV6 SMALLINT(0)\n"));
	}

	@Test
	public void collectsIPv4ChainsAndRulesOfFilterNatAndMangle() throws Exception
	{
		// The -c counters are 2048 packets and 3145728 bytes, and the rule row below expects 2 and
		// 3. That is 2048/1024 and 3145728/1048576.
		String out = run("iptables -N MYCHAIN; iptables -A INPUT -p tcp -c 2048 3145728 -j MYCHAIN");
		assertTrue(out, out.contains("message LINUX_IPTABLES_CHAINS_V1\n"
			+ "TABLE_NAME|CHAIN_NAME|CHAIN_POLICY|CHAIN_PACKETS_COUNT|CHAIN_BYTES_COUNT|CHAIN_REFERENCE|IS_IPV6\n"
			+ "filter|INPUT|ACCEPT|0|0|null|0\n"));
		// The user chain has no policy or counters, so those columns are null. Its reference count
		// is 1 because of the INPUT rule that jumps to it.
		assertTrue(out, out.contains("\nfilter|MYCHAIN|null|null|null|1|0\nnat|PREROUTING|ACCEPT|0|0|null|0\n"));
		assertTrue(out, out.contains("\nmangle|POSTROUTING|ACCEPT|0|0|null|0\n"));
		// Protocol is numeric (6 for tcp) and, with no extra match options, that column is null.
		assertTrue(out, out.contains("\nfilter|INPUT|MYCHAIN|6|--|*|*|0.0.0.0/0|0.0.0.0/0|null|2|3|0\n"));
	}

	@Test
	public void collectsIPv6FromIp6tables() throws Exception
	{
		// IS_IPV6 is 1 for every row taken from ip6tables, and udp shows as 17.
		String out = run("ip6tables -A INPUT -p udp -j ACCEPT", "TABLES=filter");
		assertTrue(out, out.contains("\nfilter|INPUT|ACCEPT|0|0|null|1\n"));
		assertTrue(out, out.contains("\nfilter|INPUT|ACCEPT|17|--|*|*|::/0|::/0|null|0|0|1\n"));
	}

	@Test
	public void tablesListsOnlyTheValidNamesGiven() throws Exception
	{
		// One valid name with one bad one logs a warning and keeps the valid name; only bad names
		// give an error.
		String out = run("true", "TABLES=nat", "TABLES=bogus");
		assertTrue(out, out.contains("\nnat|PREROUTING|ACCEPT|0|0|null|0\n"));
		assertFalse(out, out.contains("\nfilter|") || out.contains("\nmangle|"));
		assertTrue(out, out.contains("HCVHC0036W: An incorrect value of bogus was specified for the TABLES parameter."));

		out = run("true", "TABLES=bogus");
		assertTrue(out, out.contains("\nerror HCVHC0009E: Incorrect values for parameter TABLES were specified.\n"));
	}

	@Test
	public void chainsListsOnlyTheNamesGivenAndLogsRefusals() throws Exception
	{
		// NOPE makes iptables fail, which is logged. ip6tables has no MYCHAIN at all, so it yields
		// no valid data.
		String out = run("iptables -N MYCHAIN", "TABLES=filter", "CHAINS=MYCHAIN", "CHAINS=NOPE");
		assertTrue(out, out.contains("CHAIN_REFERENCE|IS_IPV6\nfilter|MYCHAIN|null|null|null|0|0\nmessage "));
		assertTrue(out, out.contains("HCVHC0033W: The /sbin/iptables command returned the following error message:"
			+ " iptables v") && out.contains("NOPE"));
		assertTrue(out, out.contains("HCVHC0034W: The /sbin/ip6tables command did not return any valid data."));
	}

	@Test
	public void resolveAddressesTakesOneValueOfZeroOrOne() throws Exception
	{
		// With resolving on, the columns show names such as tcp, any and anywhere instead of
		// numbers.
		String out = run("iptables -A INPUT -p tcp -j ACCEPT", "TABLES=filter", "RESOLVE_ADDRESSES=1");
		assertTrue(out, out.contains("\nfilter|INPUT|ACCEPT|tcp|--|any|any|anywhere|anywhere|null|0|0|0\n"));

		out = run("true", "RESOLVE_ADDRESSES=0", "RESOLVE_ADDRESSES=1");
		assertTrue(out, out.contains("\nerror HCVHC0010E: Parameter RESOLVE_ADDRESSES cannot have more than one value.\n"));

		out = run("true", "RESOLVE_ADDRESSES=yes");
		assertTrue(out, out.contains("\nerror HCVHC0009E: Incorrect values for parameter RESOLVE_ADDRESSES were specified.\n"));
	}

	@Test
	public void commandPathFindsACommandMissingFromTheDefaults() throws Exception
	{
		Path dir = Files.createTempDirectory("commands");
		// toRealPath follows the symlink so the real binary is copied.
		Path copy = Files.copy(Paths.get("/usr/sbin/iptables").toRealPath(), dir.resolve("iptables"));
		copy.toFile().deleteOnExit();
		dir.toFile().deleteOnExit();
		// Mounting an empty tmpfs over /usr/sbin, only inside the private mount namespace, hides
		// the default commands.
		String hide = "mount -t tmpfs tmpfs /usr/sbin";

		String out = run(hide, "TABLES=nat", "COMMAND_PATH=" + dir);
		assertTrue(out, out.contains("\nnat|OUTPUT|ACCEPT|0|0|null|0\n"));
		assertTrue(out, out.contains("HCVHC0057W: The ip6tables command was not found."));

		out = run(hide);
		assertTrue(out, out.contains("\nerror HCVLA0050E: HCVLA0050E Unable to collect the data from the commands"
			+ " iptables and ip6tables.\n"));
	}

	@Test
	public void ruleWithoutTargetAndNumericProtocolsKeepTheirColumns() throws Exception
	{
		// A rule with no -j leaves the target column null.
		String out = run("iptables -N MYCHAIN; iptables -A MYCHAIN -s 10.0.0.1 -c 1023 1048575;"
			+ " iptables -A INPUT -i lo -p udp -m udp --dport 53 -m state --state NEW -j DROP", "TABLES=filter");
		assertTrue(out, out.contains("\nfilter|MYCHAIN|null|0|--|*|*|10.0.0.1|0.0.0.0/0|null|0|0|0\n"));
		assertTrue(out, out.contains("\nfilter|INPUT|DROP|17|--|lo|*|0.0.0.0/0|0.0.0.0/0|udp dpt:53 state NEW|0|0|0\n"));
	}

	@Test
	public void countsAboveTheIntegerRangeAreScaled() throws Exception
	{
		String out = run("iptables -A INPUT -c 3000000000 5000000000 -j ACCEPT", "TABLES=filter");
		// The expected numbers are floor(3000000000/1024) = 2929687 and floor(5000000000/1048576)
		// = 4768.
		assertTrue(out, out.contains("\nfilter|INPUT|ACCEPT|0|--|*|*|0.0.0.0/0|0.0.0.0/0|null|2929687|4768|0\n"));
		assertFalse(out, out.contains("HCVHC0032W"));
	}
}
