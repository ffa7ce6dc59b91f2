package ep.propertyparser.wrapper;

import java.io.Serializable;

/**
 * The value of a variable at one time step; time 0 is now, time n is n steps ago.
 */
public class TimeValue implements Serializable {

	/** Serial version UID for binary serialization. */
	private static final long serialVersionUID = 1L;

	private int time;
	private double value;

	/**
	 * Constructor
	 * @param time
	 * @param value
	 */
	public TimeValue(int time, double value) {
		this.time = time;
		this.value = value;
	}

	/**
	 * @return the time
	 */
	public int getTime() {
		return time;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

}
