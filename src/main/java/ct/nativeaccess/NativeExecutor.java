package ct.nativeaccess;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Provides native libraries that are shipped on the class path.
 */
public class NativeExecutor {

	private final ResourceService resourceService;

	public NativeExecutor(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

	/**
	 * Returns the native library of the given name from the class path root as a file that
	 * {@link System#load(String)} accepts.
	 * @param owner The class whose class loader finds the library.
	 * @param libraryName The platform independent library name, e.g. "PropertyParserWrapJava".
	 * @return The library file.
	 * @throws FileNotFoundException if the library is not on the class path.
	 */
	public File provideLibrary(Class<?> owner, String libraryName) throws FileNotFoundException {
		return resourceService.getResourceAsFile(owner, "/" + System.mapLibraryName(libraryName));
	}
}
