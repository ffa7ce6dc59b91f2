package ct.propertyparser;

import ct.codebase.CodeBase;
import ct.propertyparser.internal.PPFunctionServiceImpl;

import java.io.File;
import java.util.List;

/**
 * Service to import codebase and .h files and convert them to property parser functions.
 */
public interface PPFunctionService {

	/**
	 * The constants are lower case, so name() and valueOf work with "error", "warning" and "info".
	 */
	enum Criticality {
		error,
		warning,
		info
	}

	interface Message {
		/**
		 * Gets the message itself.
		 * @return the message.
		 */
		String message();

		/**
		 * Gets the criticality level.
		 * @return the criticality level.
		 */
		Criticality criticality();
	}

	interface PPFunctionImportResult {

		/**
		 * Gets the codebase with the imported functions.
		 * @return the codebase with the imported functions.
		 */
		CodeBase codeBase();

		/**
		 * Gets the path of the codebase.
		 * @return the path of the codebase.
		 */
		String getCodeBasePath();

		/**
		 * Gets the list of imported functions.
		 * @return the list of imported functions.
		 */
		List<PPFunction> functions();

		/**
		 * Gets the list of messages from the import.
		 * @return the list of messages from the import.
		 */
		List<Message> importMessages();
	}

	/**
	 * Loads a codebase or .h file and translates it to property parser functions.
	 *
	 * @param file a file containing one or more functions
	 * @return a result with a codebase or a list of property parser functions and a message with warnings and errors
	 */
	PPFunctionImportResult importFunctions(File file);

	/**
	 * Returns an instance of a PPFunctionService implementation.
	 * @return a PPFunctionService instance.
	 */
	static PPFunctionService getInstance() {
		// Each call creates a new PPFunctionServiceImpl, so callers never share an instance
		// through this method.
		return new PPFunctionServiceImpl();
	}
}
