/*
 * A validation message with a state, a text and an optional start and end range in the expression
 * string. The getters report a missing bound as 0. addDelta moves the range by an offset, and copy
 * builds a new message with the same values.
 */
package ct.propertyparser.internal;

import ct.propertyparser.ValidationMessage;
import ct.propertyparser.ValidationState;

public class ValidationMessageImpl implements ValidationMessage {
  private ValidationState state;
  private String messageText;
  private Integer startIndexExpressionString;
  private Integer endIndexExpressionString;


  protected ValidationMessageImpl() {
  }

  public ValidationMessageImpl(String messageText, Integer startIndex, Integer endIndex, ValidationState state) {
    this.state = state;
    this.messageText = messageText;
    startIndexExpressionString = startIndex;
    endIndexExpressionString = endIndex;
  }
  
  

  @Override
  public ValidationState getState() {
    return state;
  }

  @Override
  public String getMessageText() {
    return messageText;
  }

  @Override
  public int getStartIndexExpressionString() {
    // A null bound is reported as 0.
    return (startIndexExpressionString == null) ? 0 : startIndexExpressionString.intValue();
  }

  @Override
  public int getEndIndexExpressionString() {
    return (endIndexExpressionString == null) ? 0 : endIndexExpressionString.intValue();
  }

  @Override
  public ValidationMessage copy() {
    return new ValidationMessageImpl(messageText, startIndexExpressionString, endIndexExpressionString, state);
  }

  @Override
  public void addDelta(int delta) {
    // A missing bound counts as 0 here, so after the shift it equals delta. For example, start 2
    // and end 5 with delta 10 become 12 and 15.
    if (startIndexExpressionString == null) {
      startIndexExpressionString = 0;
    }
    if (endIndexExpressionString == null) {
      endIndexExpressionString = 0;
    }
    startIndexExpressionString = startIndexExpressionString + delta;
    endIndexExpressionString = endIndexExpressionString + delta;
  }
  
  public String toString() {
    // This prints the stored fields directly, so an unset bound shows as "null", while the getters
    // would return 0.
    return getMessageText() + " ("+startIndexExpressionString+" - "+endIndexExpressionString+")"; 
  }
  
}
