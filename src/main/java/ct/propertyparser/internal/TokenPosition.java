package ct.propertyparser.internal;

/**
 * This interface represents the position of a token inside the expression text.
 * 
 */
public interface TokenPosition {

  public int getStartIndex();

  /**
   * TokenPositionImpl returns an exclusive end, one past the last character.
   */
  public int getEndIndex();

}
