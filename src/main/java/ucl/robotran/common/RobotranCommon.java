/*
 * Holds constants used across the program: GUI colours, user-facing messages, result codes,
 * configuration keys with their missing-value messages, command-line option letters, standard file
 * and folder names. It also has two static helpers. The class is final and every member is static,
 * so callers read the fields directly. assertObject is a presence test for values, and
 * getCurrentDateTime returns a formatted timestamp.
 */
package ucl.robotran.common;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class RobotranCommon
{
	/**
	 * Both colours use the same RGB triple, so the background and the border lines render in one
	 * shade.
	 */
	public static final Color bgColor = new Color(201, 133, 73);//darkBrown 201  133	73
	public static final Color borderLineColor = new Color(201, 133, 73);//darkBrown 201  133	73
	
	//message
	public static final String MSG_INSUFFICIENT_ACL = "Your MBS file contains requirements that go beyond your privileges.";
	public static final String MSG_INVALID_USERPROFILE = "Cannot get a valid user profile object - report to developper";
	public static final String MSG_UNKNOWN_USER = "invalid account.";
	public static final String MSG_INVALID_SESSION_INIT = "couldn't initailize session; report to developper or system administrator ";
	public static final String MSG_VALIDITY_EXPIRED = "the account has expired";
	public static final String MSG_SAVE_DONE = "save : done !";
	public static final String MSG_USAGE = "Usage : <program> <configuration file>";

	//sys
	public static final int SYS_SLEEP_TIME = 2000;
	public static final int SYS_SLEEP_COUNTER = 30;
	public static final int SYS_TOKEN_TIMEOUT = 120;
	
	
	
	//RMI returned power
	public static final int RET_VALIDITY_EXPIRED = -5;
	public static final int RET_UNKNOWN_USER = -4;
	public static final int RET_INSUFFICIENT_ACL = -3;
	public static final int RET_DISABLED = -2;
	public static final int RET_BAD_CREDENTIALS = -1;
	public static final int RET_ELLIGIBLE_OK = 1;

	//GUI messages
	public static final String MSG_BAD_AUTH = "wrong username/password; re-enter and then click 'login' ";
	public static final String MSG_INSUFFICIENT_PRIVILEGES = "You don't have privileges for the requested operation";

	//role
	public static final String ROLE_ADMIN = "admin";

	//mode
	public static final String DEFAULT_MODE = "auto";

	//program functions
	public static final String DEFAULT_LANGUAGE = "matlab";

	//xml cfg keys
	public static final String CFG_FUNCTION = "CFG_FUNCTION";
	public static final String CFG_LANGUAGE = "CFG_LANGUAGE";
	public static final String CFG_MODE = "CFG_MODE";
	public static final String CFG_USERNAME = "CFG_USERNAME";
	public static final String CFG_PASSWORD = "CFG_PASSWORD";
	public static final String CFG_SERVER = "CFG_SERVER";
	public static final String CFG_PORT = "CFG_PORT";
	public static final String CFG_SERVICE = "CFG_SERVICE";
	public static final String CFG_UPLOAD_FOLDER = "CFG_UPLOAD_FOLDER";
	public static final String CFG_TEMPLATE_FOLDER = "CFG_TEMPLATE_FOLDER";
	public static final String CFG_ADMIN_UPLOAD_FOLDER = "CFG_ADMIN_UPLOAD_FOLDER";
	public static final String CFG_PROJECT_FOLDER = "CFG_PROJECT_FOLDER";
	public static final String CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO = "CFG_ADMIN_UPLOAD_CONFIGFILES_YES_NO";
	public static final String CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO = "CFG_ADMIN_DOWNLOAD_CONFIGFILES_YES_NO";
	public static final String CFG_FULL_SYMBOLIC_YES_NO = "CFG_FULL_SYMBOLIC_YES_NO";
	public static final String CFG_XML_FILE = "CFG_XML_FILE";
	
	
	//property's error messages
	public static final String CFG_MISSING_MODE = "you must define property 'ROBOTRAN_CFG_MODE' in your configuration file";
	public static final String CFG_MISSING_USERNAME = "you must define property 'ROBOTRAN_CFG_USERNAME' in your configuration file";
	public static final String CFG_MISSING_PASSWORD = "you must define property 'ROBOTRAN_CFG_PASSWORD' in your configuration file";
	public static final String CFG_MISSING_SERVER = "you must define property 'ROBOTRAN_CFG_SERVER' in your configuration file";
	public static final String CFG_MISSING_PORT = "you must define property 'ROBOTRAN_CFG_PORT' in your configuration file";
	public static final String CFG_MISSING_SERVICE = "you must define property 'ROBOTRAN_CFG_SERVICE' in your configuration file";
	public static final String CFG_MISSING_PROJECT_FOLDER = "project folder is needed";
	public static final String CFG_MISSING_TEMPLATE_FOLDER = "template folder is needed";
	public static final String CFG_MISSING_CLIENT_SIDE_UPLOAD_FOLDER = "you must define property 'CFG_UPLOAD_FOLDER' in your configuration file";
	public static final String CFG_MISSING_XML_FILE = "you must define property 'CFG_XML_FILE' in your configuration file";


	/**
	 * Bare file names with no folder part, so whoever uses them decides the directory they live
	 * in.
	 */
	public static final String STD_OUT_NAME = "stdout.txt";	
	public static final String STD_ERR_NAME = "stderr.txt";
	public static final String STD_ACL_NAME = "acl.txt";
	public static final String STD_LOG_NAME = "log.txt";
	
	//SSL patameters
	
	public static final String CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE = "CFG_SSL_TRUSTSTORE_ABSOLUTE_FILE";
	public static final String CFG_SSL_TRUSTSTORE_TYPE = "CFG_SSL_TRUSTSTORE_TYPE";
	public static final String CFG_SSL_TRUSTSTORE_PASSWORD = "CFG_SSL_TRUSTSTORE_PASSWORD";
	public static final String CFG_SSL_TRUSTSTORE_PROVIDER = "CFG_SSL_TRUSTSTORE_PROVIDER";
	
	public static final String CFG_MISSING_SSL_TRUSTSTORE_ABSOLUTE_FILE = "The SSL trust store is required";
	public static final String CFG_MISSING_SSL_TRUSTSTORE_TYPE = "The SSL trust store type is required";
	public static final String CFG_MISSING_SSL_TRUSTSTORE_PASSWORD = "The SSL trust store password is required";
	public static final String CFG_MISSING_SSL_TRUSTSTORE_PROVIDER = "The SSL trust store provider is required";
	
	//command line options
	public static final String CLI_HELP = "h";
	public static final String CLI_MODE = "md";
	public static final String CLI_CONFIG_FILE = "cf";
	public static final String CLI_USERNAME = "un";
	public static final String CLI_SERVER = "ip";
	public static final String CLI_PORT = "pt";
	public static final String CLI_SERVICE = "sv";
	public static final String CLI_UPLOAD_FOLDER = "uf";
	public static final String CLI_LANGUAGE = "lg";
	public static final String CLI_FUNCTION = "ft";
	public static final String CLI_PROJECT_FOLDER = "pf";
	public static final String CLI_TEMPLATE_FOLDER = "tf";
	public static final String CLI_XML_FILE = "xm";
	public static final String CLI_FULL_SYMBOLIC = "fs";
	
	public static final String CLI_SSL_TRUSTSTORE_ABSOLUTE_FILE = "ts";
	public static final String CLI_SSL_TRUSTSTORE_PASSWORD = "tsp";
	public static final String CLI_SSL_TRUSTSTORE_TYPE = "tst";
	public static final String CLI_SSL_TRUSTSTORE_PROVIDER = "tsv";
	
//misc
	public static final String DATA_DIR_NAME = "dataR";
	public static final String SYMBOLIC_DIR_NAME = "symbolicR";
	
	/**
	 * 
	 * @param object - may be (almost)anything, including a String or a HashSet or an ArrayList ... 
	 * @return FALSE if the object is null, if the object is a string that has zero length or if
	 * the object is a string that is made up only of whitespaces; else TRUE 
	 */
	public static Boolean assertObject(Object object) 
	{
		// Null is rejected first, so the instanceof test and cast below never see null.
		if (object == null)
			return Boolean.FALSE;
		// Only Strings are inspected, so any other non-null object, including an empty collection,
		// gives TRUE. For example "   " trims to an empty string and gives FALSE, while " a "
		// gives TRUE.
		if (object instanceof String) {
			String s = (String) object;
			if (s.equals("") || s.trim().equals(""))
				return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
	
	/**
     * 
     * @return the current date and time as a string
     */
    public static String getCurrentDateTime()
    {
        // A new Calendar and formatter are made on each call, so callers share no SimpleDateFormat
        // instance. Both use the default time zone, so the result is local time as day/month/year
        // with a 24-hour clock.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(cal.getTime());
    }
    

} // end class
