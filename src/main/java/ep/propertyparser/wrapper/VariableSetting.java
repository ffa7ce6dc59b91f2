package ep.propertyparser.wrapper;

import java.io.Serializable;

/**
 * Both fields hold the references passed to the constructor, so later changes to the array show
 * through getTimeValues.
 */
public class VariableSetting implements Serializable {
	
	/** Serial version UID for binary serialization. */
	private static final long serialVersionUID = 1L;
	
	private String name;
	private TimeValue[] timeValues;

	/**
	 * Constructor
	 * @param name
	 * @param timeValues
	 */
	public VariableSetting(String name, TimeValue[] timeValues) {
		this.name = name;
		this.timeValues = timeValues;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the timeValues
	 */
	public TimeValue[] getTimeValues() {
		return timeValues;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TimeValue tVal : timeValues) {
			// Example: a value 5 at time 3 for variable x prints "x(-3) = 5" and a newline. If
			// getTime yields Integer.MIN_VALUE, negating it leaves it unchanged.
			int relativeTime = -tVal.getTime(); // time is shown with inverted sign
			sb.append(name + "(" + relativeTime + ") = " + tVal.getValue() + "\n");
		}
		return sb.toString();
	}

}
