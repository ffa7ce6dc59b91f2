package ct.system;

/**
 * Information about the operating system this JVM runs on.
 */
public final class OS {

	private OS() {
	}

	/**
	 * Returns whether the operating system is Linux.
	 * @return True on Linux, false otherwise.
	 */
	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().startsWith("linux");
	}
}
