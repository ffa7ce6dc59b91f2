/*
 * Turns 1-based column and row coordinates into a start and exclusive end offset within a text.
 * When the coordinates cannot be resolved, the range falls back to covering the whole text.
 */
package ct.propertyparser.internal;

/**
 * This class represents the position of a token inside the expression text.
 * 
 */
public class TokenPositionImpl implements TokenPosition {
  /**
   * Both offsets are -1 until setCoordinates is called.
   */
  int startIndex = -1;
  int endIndex = -1;
  
  public void setCoordinates(String text, int startCol, int startRow, int endCol, int endRow) {
    // first, initialize to whole text (and rewrite them later if everything is ok)
    startIndex = 0;
    endIndex = text.length();
    
    int start = calculateIndex(text, startCol, startRow);
    if (start == -1) {
      start = 0;
    }
    int end = calculateIndex(text, endCol, endRow);

    if (end == -1) {
      end = text.length();
    } else {
      // The end coordinate is inclusive, so one is added to make the end offset exclusive.
      end++;
    }
    // If start lies after end, the range stays at the whole text.
    if (start <= end) {
      startIndex = start;
      endIndex = end;
    }
  }
  
  /**
   * For "ab\ncd", row 2 col 2: the newline is found at 2, so the index is 3 + 1 = 4, which is 'd'.
   * A column past the end of its row is not caught; it runs on into the next row, and only an
   * index at or beyond the text length returns -1.
   */
  protected int calculateIndex(String text, int col, int row) {
    int index = -1;
    if (col >= 1 && row >=1) {
      int len = text.length();
      int rowCount = 1;
      int charCount = 0;
      boolean rowFound = (row == 1);
      while(!rowFound && charCount < len) {
        if (text.charAt(charCount) == '\n') {
          rowCount ++;
          rowFound = (rowCount == row);
        }
        charCount++;
      }
      if (rowFound) {
        index = charCount + (col-1);
        if (index >= len) {
          index = -1;
        }
      }
    }
    return index;    
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }
}
