package ct.propertyparser;

import ct.propertyparser.internal.NativeParserFactoryImpl;

/**
 * Factory for instances of the {@link NativeParser}.
 * <p>
 * Instances of this interface can be obtained via static interface method {@link #getInstance()}.
 */
public interface NativeParserFactory {
	
    /**
     * Creates an instance of the NativeParser.
     * @param enableOverflowMessages True if overflow messages shall be computed.
     * @return The NativeParser.
     */
    NativeParser createNativeParser(boolean enableOverflowMessages);
        
	/**
	 * Returns the instance of this parser factory.
	 * @return The instance of this class.
	 */
	static NativeParserFactory getInstance() {
		// Delegates to NativeParserFactoryImpl. The parsers it creates are AutoCloseable, so close
		// them after use, e.g. with try-with-resources.
		return NativeParserFactoryImpl.getInstance();
	}
	
}
