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
     * @param useC99Mode True if expressions are parsed in C99 mode, false for C90 mode.
     * @return The NativeParser.
     */
    NativeParser createNativeParser(boolean useC99Mode);
        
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
