package ucl.robotran.client;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

import ucl.robotran.common.RobotranFunctionMacro;
import ucl.robotran.common.RobotranOutputLanguage;

/**
 * mbs generation parameters
 * 
 * <ul>
 * <li>serverSideUploadDirectory: main server side upload directory
 * <li>mbsShortFileName: mbs file
 * <li>selected languages
 * <li>selected functions
 * <li>directory where template files are</li>
 * </ul>
 *
 */
public class GenerationParameter implements Serializable {

	private static final long serialVersionUID = 200802081235L;

	// - main server side upload directory
	private String serverSideUploadDirectory = null;

	// - MBS global ID (as well as short file name)
	private String mbsShortFileName = null;

	// - selected output languages names
	private String[] languages = null;

	// - selected function names
	// (could be function names, function macro names, function numbers as strings)
	private String[] functions = null;

	// - symbolic generation
	private Boolean fullSymbolic = null;

	// - client directory holding all the uploaded files, including mbs file itself
	// directory on the client
	private String clientSideUploadDirectory = null;

	// - directory where template files are
	// where are all the template files for this generation
	private String clientSideTemplateDirectory = null;

	public String getMbsShortFileName() {
		return mbsShortFileName;
	}

	public void setMbsShortFileName(final String mbsShortFileName) {
		this.mbsShortFileName = mbsShortFileName;
	}

	// short names
	public String[] getLanguages() {
		return languages;
	}

	public void setLanguages(final String[] languages) {
		this.languages = languages;
	}

	// language numbers
	public Integer[] getLanguageNumbers() {

		// languages must be set. Names absent from the defined map are skipped, and repeated
		// numbers are kept once in first-seen order, so two names mapping to 3 yield [3].
		Vector<Integer> numbers = new Vector<Integer>();
		Map<String, RobotranOutputLanguage> languageMap = RobotranOutputLanguage.getDefinedOutputLanguages();
		RobotranOutputLanguage language;
		Integer number;

		for (int i = 0; i < languages.length; i++) {

			language = languageMap.get(languages[i]);

			if (language != null) {
				number = new Integer(language.getNumber());

				if (!numbers.contains(number)) {
					// do not add twice the same one
					numbers.add(number);
				}
			}
		}

		Integer[] result = new Integer[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = numbers.elementAt(i);
		}

		return result;
	}

	public String[] getFunctions() {
		return functions;
	}

	public void setFunctions(final String[] functions) {
		this.functions = functions;
	}

	// function numbers
	public Integer[] getFunctionNumbers() {

		// functions must be set. Each entry is tried both as a macro name and as a plain integer,
		// so one entry can add numbers both ways.
		Vector<Integer> numbers = new Vector<Integer>();
		Map<String, RobotranFunctionMacro> functionMap = RobotranFunctionMacro.getDefinedFunctionMacroMap();
		RobotranFunctionMacro macro;
		Integer number;

		for (int i = 0; i < functions.length; i++) {

			macro = functionMap.get(functions[i]);
			if (macro != null) {
				// a function macro can stand for several function numbers
				int[] function = macro.getFunctions();
				// For example, a macro expanding to {2, 5} followed by the entry "5" yields [2,
				// 5], since repeats are kept once.
				for (int j = 0; j < function.length; j++) {
					number = new Integer(function[j]);
					if (!numbers.contains(number)) {
						// do not add twice the same function
						numbers.add(number);
					}
				}
			}

			// a function can also be given directly by its number
			Integer directNumber = null;

			// Integer.valueOf accepts a sign but no spaces, so "-3" gives -3 while " 7" is
			// ignored.
			try {
				// trap invalid number exception
				directNumber = Integer.valueOf(functions[i]);
			} catch (NumberFormatException e) {
				// do nothing
			}

			// if a number was parsed
			if (directNumber != null) {
				// try to add the one number
				if (!numbers.contains(directNumber)) {
					// do not add twice the same one
					numbers.add(directNumber);
				}
			}

		}

		Integer[] result = new Integer[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = numbers.elementAt(i);
		}

		return result;
	}

	public Boolean getFullSymbolic() {
		return fullSymbolic;
	}

	public void setFullSymbolic(final Boolean fullSymbolic) {
		this.fullSymbolic = fullSymbolic;
	}

	public String getClientSideUploadDirectory() {
		return clientSideUploadDirectory;
	}

	public void setClientSideUploadDirectory(final String clientSideUploadDirectory) {
		this.clientSideUploadDirectory = clientSideUploadDirectory;
	}

	public String getServerSideUploadDirectory() {
		return serverSideUploadDirectory;
	}

	public void setServerSideUploadDirectory(final String serverSideUploadDirectory) {
		this.serverSideUploadDirectory = serverSideUploadDirectory;
	}

	/**
	 * Returns the message for the first unset property, checked in this order, or an empty string
	 * when all are set. Empty arrays pass.
	 */
	public String assertValid() {

		if (getServerSideUploadDirectory() == null) {
			return "serverSideUploadDirectory property isn't set";
		}

		if (getMbsShortFileName() == null) {
			return "no mbsShortFileName property isn't set";
		}

		if (getLanguages() == null) {
			return "languages property isn't set";
		}

		if (getFunctions() == null) {
			return "functions property isn't set";
		}

		if (getFullSymbolic() == null) {
			return "fullSymbolic property isn't set";
		}

		if (getClientSideUploadDirectory() == null) {
			return "clientSideUploadDirectory property isn't set";
		}

		if (getClientSideTemplateDirectory() == null) {
			return "clientSideTemplateDirectory property isn't set";
		}

		return "";
	}

	public String getClientSideTemplateDirectory() {
		return clientSideTemplateDirectory;
	}

	public void setClientSideTemplateDirectory(final String clientSideTemplateDirectory) {
		this.clientSideTemplateDirectory = clientSideTemplateDirectory;
	}
}
