/*
 * Hands out one shared factory through a lazily loaded holder class; each createNativeParser call
 * builds a new NativeParserImpl with the given C99 flag.
 */
package ct.propertyparser.internal;

import ct.propertyparser.NativeParser;
import ct.propertyparser.NativeParserFactory;

public class NativeParserFactoryImpl implements NativeParserFactory {

	private static class NativeParserFactoryHolder {
		private static NativeParserFactory INSTANCE = new NativeParserFactoryImpl();
	}

	public static NativeParserFactory getInstance() {
		return NativeParserFactoryHolder.INSTANCE;
	}

	@Override
	public NativeParser createNativeParser(boolean useC99Mode) {
		return new NativeParserImpl(useC99Mode);
	}

}
