package ct.nativeaccess;

/**
 * Factory for the {@link ResourceService}.
 */
public final class ResourceServiceFactory {

	private static final ResourceService INSTANCE = new ResourceService();

	private ResourceServiceFactory() {
	}

	/**
	 * Returns the resource service.
	 * @return The resource service.
	 */
	public static ResourceService getInstance() {
		return INSTANCE;
	}
}
