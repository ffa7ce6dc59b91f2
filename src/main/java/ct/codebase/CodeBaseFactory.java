package ct.codebase;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Factory for code bases.
 */
public class CodeBaseFactory {

	private static final CodeBaseFactory INSTANCE = new CodeBaseFactory();

	/**
	 * Returns the code base factory.
	 * @return The code base factory.
	 */
	public static CodeBaseFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates an empty code base in a new temporary folder.
	 * @return The code base.
	 * @throws IOException if the folder cannot be created.
	 */
	public CodeBase createCodeBase() throws IOException {
		return new CodeBase(Files.createTempDirectory("codebase").toFile());
	}
}
