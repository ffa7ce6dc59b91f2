package ct.propertyparser;

public enum SpecialSupEventKeyword {
	/** Trigger start event seen. */
	TRIGGER_START_EVENT_SEEN("TRIGGER_START_EVENT"),
	/** Trigger end event seen. */
	TRIGGER_END_EVENT_SEEN("TRIGGER_END_EVENT"),
	/** Action start event seen. */
	ACTION_START_EVENT_SEEN("ACTION_START_EVENT"),
	/** Observation cycle started; has no keyword. */
	OBSERVATION_CYCLE_STARTED;
	
	public final String keyword;
	
	private SpecialSupEventKeyword(String keyword){
		this.keyword = keyword;
	}
	/**
	 * Used only by OBSERVATION_CYCLE_STARTED, whose keyword is null, so check for null before
	 * matching keyword text.
	 */
	private SpecialSupEventKeyword(){
		this.keyword=null;
	}
}
