package ct.nativeaccess;

/**
 * Factory for the {@link NativeExecutor}.
 */
public final class NativeExecutorFactory {

	private static final NativeExecutor INSTANCE = new NativeExecutor(ResourceServiceFactory.getInstance());

	private NativeExecutorFactory() {
	}

	/**
	 * Returns the native executor.
	 * @return The native executor.
	 */
	public static NativeExecutor getInstance() {
		return INSTANCE;
	}
}
