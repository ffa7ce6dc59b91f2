package ct.codebase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A folder holding the C sources and headers of a code base.
 */
public class CodeBase {

	private final File directory;

	public CodeBase(File directory) {
		this.directory = directory;
	}

	/**
	 * @return the folder of this code base.
	 */
	public File getDirectory() {
		return directory;
	}

	/**
	 * Copies a file into this code base, creating the folders it needs.
	 * @param file The file to copy.
	 * @param relativePath The path of the copy relative to the code base folder, with '/' as separator.
	 * @param translationUnit True if the file is a C translation unit, false for headers and other files.
	 * @throws IOException if the file cannot be copied.
	 */
	public void importCodeBaseFile(File file, String relativePath, boolean translationUnit) throws IOException {
		File target = new File(directory, relativePath.replace('/', File.separatorChar));
		target.getParentFile().mkdirs();
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
