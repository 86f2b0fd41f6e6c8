/*
 * Carries a user's limits, allowed languages and functions, and account expiry as a Serializable
 * object, and renders them as text for display or for a file. Languages and functions are kept in
 * maps whose keys equal their values, used as sets. The language and function strings are caches
 * that getPrintableProperties and writeToFile rebuild from those maps, so getLanguage and
 * getFunction return null until one of those two has run. Both output methods produce the same
 * seven lines in the same order.
 */
package ucl.robotran.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserVisibleProperties implements Serializable
{
	
	/**
	 * With an explicit version id, reading a stream written with a different id fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 200801221501L;

	private String language = null;
	
	private String function = null;
	
	private Integer nJointMax = new Integer(0);
	private Integer nCstrMax = new Integer(0);
	private Integer nLinkMax = new Integer(0);
	private Integer nSensorMax = new Integer(0);
	
	private Date expirationDate = new Date();
	
	private Map<String, String> mapOfLanguage = new HashMap<String, String>();
	private Map<String, String> mapOfFunction = new HashMap<String, String>();
	
	public String[] getPrintableProperties()
	{
		// Seven slots for seven ++i writes: i starts at -1, so the first write lands at index 0
		// and the last at 6. Adding a line means raising this length.
		final int length = 7;
		
		String[] result = new String[length];		
 
		int i = -1;
		
		result[++i] = "nJointMax = " + getNJointMax();
		result[++i] = "nCstrMax = " + getNCstrMax();
		result[++i] = "nLinkMax = " + getNLinkMax();
		result[++i] = "nSensorMax = " + getNSensorMax();
		
		Collection<String> tmp = mapOfLanguage.values();
		
		language = null; 
		
		// Joins values in HashMap iteration order, which is not fixed: values "2" and "c" give "2
		// (matlab), c (4)" or the reverse. An unknown code such as "7" shows as "7 (null)", and an
		// empty map leaves the text null.
		for(String s : tmp)
		{
			language = (language == null) ? s + " (" + convertLanguage(s) + ")" : language + ", " + s + " (" + convertLanguage(s) + ")";
		}
		
		result[++i] = "language = " + language;
		
		tmp = mapOfFunction.values();
		
		function = null; 
		
		for(String s : tmp)
		{
			function = (function == null) ? s : function + ", " + s;
		}
		
		result[++i] = "function = " + function;
			
		String dateString = new SimpleDateFormat("dd/MM/yyyy").format(getExpirationDate());
		result[++i] = "expirationDate = " + dateString;
		
		return result;
	}
	
	public void writeToFile(String fileName) throws IOException
	{
		PrintWriter printWriter = null;
		
		File file = new File(fileName);
		
		try
		{
			// FileWriter truncates an existing file. PrintWriter's println never throws
			// IOException, so the catch below only sees failures from resolving the path or
			// opening the file.
			FileWriter fileWriter = new FileWriter(file.getCanonicalPath());
			printWriter = new PrintWriter(fileWriter);
			
			printWriter.println("nJointMax = " + getNJointMax());
			printWriter.println("nCstrMax = " + getNCstrMax());
			printWriter.println("nLinkMax = " + getNLinkMax());
			printWriter.println("nSensorMax = " + getNSensorMax());
			
			Collection<String> tmp = mapOfLanguage.values();
			
			language = null;
			
			for(String s : tmp)
			{
				language = (language == null) ? s + " (" + convertLanguage(s) + ")" : language + ", " + s + " (" + convertLanguage(s) + ")";
			}
			
			printWriter.println("language = " + getLanguage());
			
			tmp = mapOfFunction.values();
			
			function = null;
			
			for(String s : tmp)
			{
				function = (function == null) ? s : function + ", " + s;
			}
			
			printWriter.println("function = " + getFunction());
			
			String dateString = new SimpleDateFormat("dd/MM/yyyy").format(getExpirationDate());
			printWriter.println("expirationDate = " + dateString);
		}
		catch (IOException e)
		{
			throw new IOException("Problem while uploading file " + file.getCanonicalPath() + " :\n" + e.getMessage());
		}
		finally
		{
			// printWriter stays null if opening failed, so close runs only after a successful
			// open; closing it also closes the wrapped FileWriter.
			if(printWriter != null)
			{
				printWriter.close();
			}
		}
		
	}
	
	/**
	 * Converts both ways: a code from "0" to "5" gives its language name, and a name gives its
	 * code. For example, "2" gives "matlab", and "Matlab" gives "2" because matching ignores case.
	 * Anything else returns null, and a null argument throws NullPointerException.
	 */
	private String convertLanguage(String codeName)
	{
		if(codeName.equalsIgnoreCase("0")) return "texte";
		if(codeName.equalsIgnoreCase("1")) return "fortran";
		if(codeName.equalsIgnoreCase("2")) return "matlab";
		if(codeName.equalsIgnoreCase("3")) return "fortran90";
		if(codeName.equalsIgnoreCase("4")) return "c";
		if(codeName.equalsIgnoreCase("5")) return "java";
		
		if(codeName.equalsIgnoreCase("texte")) return "0";
		if(codeName.equalsIgnoreCase("fortran")) return "1";
		if(codeName.equalsIgnoreCase("matlab")) return "2";
		if(codeName.equalsIgnoreCase("fortran90")) return "3";
		if(codeName.equalsIgnoreCase("c")) return "4";
		if(codeName.equalsIgnoreCase("java")) return "5";
		
		return null;
	}
	
	/**
	 * @return the joined language list as last built by {@link #getPrintableProperties()} or {@link #writeToFile(String)}
	 */
	public String getLanguage()
	{
		return language;
	}
	
	/**
	 * adds the language unless it is null, blank or already present
	 * @param aLanguage the language to add
	 */
	public void setLanguage(String aLanguage)
	{		
		// Blank names are ignored, but matching is exact and case-sensitive, so "C" and "c" are
		// kept as two entries.
		if(aLanguage == null || aLanguage.trim().equals("")) return;
		
		if(mapOfLanguage.containsKey(aLanguage)) return;
		
		mapOfLanguage.put(aLanguage, aLanguage);
	}	
	
	public boolean hasLanguage(String aLanguage)
	{
		if(aLanguage == null) return Boolean.FALSE;
		
		if(!mapOfLanguage.containsKey(aLanguage)) return Boolean.FALSE;
		
		return Boolean.TRUE;
	}

	public String getFunction()
	{
		return function;
	}
	
	public void setFunction(String aFunction)
	{
		// Unlike setLanguage, there is no blank check here, so null or empty names are stored; a
		// repeated name only replaces its own entry.
		mapOfFunction.put(aFunction, aFunction);
	}
	
	public boolean hasFunction(String aFunction)
	{
		if(aFunction == null) return Boolean.FALSE;
		
		if(!mapOfFunction.containsKey(aFunction)) return Boolean.FALSE;
		
		return Boolean.TRUE;
	}

	public int getNJointMax()
	{
		return nJointMax;
	}

	/**
	 * Takes an int, so nJointMax can never become null and getNJointMax can always unbox it; the
	 * other limits take Integer and print as "null" if set to null.
	 */
	public void setNJointMax(int maxDof)
	{
		this.nJointMax = maxDof;
	}

	public Integer getNCstrMax()
	{
		return nCstrMax;
	}

	public void setNCstrMax(Integer maxCstr)
	{
		this.nCstrMax = maxCstr;
	}

	public Integer getNLinkMax()
	{
		return nLinkMax;
	}

	public void setNLinkMax(Integer maxLink)
	{
		this.nLinkMax = maxLink;
	}

	public Integer getNSensorMax()
	{
		return nSensorMax;
	}

	public void setNSensorMax(Integer maxSensor)
	{
		this.nSensorMax = maxSensor;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Date validity)
	{
		this.expirationDate = validity;
	}

	public Map<String, String> getMapOfLanguage()
	{
		return mapOfLanguage;
	}

	public void setMapOfLanguage(Map<String, String> mapOfLanguage)
	{
		this.mapOfLanguage = mapOfLanguage;
	}

	public Map<String, String> getMapOfFunction()
	{
		return mapOfFunction;
	}

	public void setMapOfFunction(Map<String, String> mapOfFunction)
	{
		this.mapOfFunction = mapOfFunction;
	}
}
