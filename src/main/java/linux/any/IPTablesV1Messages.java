package linux.any;

import java.util.ListResourceBundle;

/**
 * IPTablesV1 looks up its own class name plus "Messages", so this class name and package must stay
 * in step with it.
 */
public class IPTablesV1Messages extends ListResourceBundle { 

  /** Copyright statement */ 
  private static final String COPYRIGHT =
    "Example Confidential " + 
    "OCO Source Materials " + 
    "5724-F82 " + 
    "(C) Copyright Example Corp. 2004 " + 
    "The source code for this program is not published or otherwise "+
    "divested of its trade secrets, irrespective of what has been "+ 
    "deposited with the U.S. Copyright Office.";
    
    /**Collector Class definition*/
    public static final String CLASS_NAME = "linux.any.IPTablesV1Messages";

    /** 
     * Collector description
    */
    public static final String description = "description";
 
   /** 
    * Keys used to identify exceptions for the HCVLA0050E error
    */
    public static final String HCVLA0050E = "HCVLA0050E";

    /*
     * This method returns the list of messages contained in this catalog.
     *
     * @return Object[][] The list of messages.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each entry pairs a key with its text. {0} and {1} in HCVLA0050E are filled with the iptables
     * and ip6tables command names.
     */
    private static final Object[][] contents = {
      {description, "This collector returns IPv4 and/or IPv6 packet filter rules from IPTables.\n" +
      		"Command: For IPv4 packet filtering: iptables\n" +
      		"For IPv6 packet filtering: ip6tables\n" 
      },
      /* Exceptions */
      {HCVLA0050E, "HCVLA0050E Unable to collect the data from the commands {0} and {1}."} 
    } ;
}
