package ct.xml.services;

/**
 * Factory for the {@link XmlTreeService}.
 */
public final class XmlTreeServiceFactory {

	private static final XmlTreeService INSTANCE = new XmlTreeService();

	private XmlTreeServiceFactory() {
	}

	/**
	 * Returns the XML tree service.
	 * @return The XML tree service.
	 */
	public static XmlTreeService getInstance() {
		return INSTANCE;
	}
}
