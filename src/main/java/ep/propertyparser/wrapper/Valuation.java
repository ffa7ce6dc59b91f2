/*
 * Holds what pp_universe_property_valuate returns and what pp_universe_property_compute takes
 * back: a normalized expression and an array of VariableSetting, both set by the constructor and
 * returned as stored.
 */
package ep.propertyparser.wrapper;

import java.io.Serializable;

public class Valuation implements Serializable {

	/** Serial version UID for binary serialization. */
	private static final long serialVersionUID = -2434360572487753206L;

	private String normalizedExpr;
	private VariableSetting[] variableSettings;

	/**
	 * Constructor
	 * @param normalizedExpr
	 * @param variableSettings
	 */
	public Valuation(String normalizedExpr, VariableSetting[] variableSettings) {
		this.normalizedExpr = normalizedExpr;
		this.variableSettings = variableSettings;
	}

	/**
	 * @return the normalizedExpr
	 */
	public String getNormalizedExpr() {
		return normalizedExpr;
	}

	/**
	 * @return the variableSettings
	 */
	public VariableSetting[] getVariableSettings() {
		return variableSettings;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the settings are printed, not normalizedExpr; each setting adds one line per time
		// value with the time's sign flipped, so time -2 of x prints as "x(2) = ...". A null array
		// throws NullPointerException here.
		for (VariableSetting vs : variableSettings) {
			sb.append(vs.toString());
		}
		return sb.toString();
	}

}
