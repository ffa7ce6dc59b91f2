/*
 * Records one identifier use: its name, its kind and whether it appears in a comment. It also
 * stores the token form of the name, which gets a "$" prefix for macros and a "#" prefix for
 * constants.
 */
package ct.propertyparser.internal;

import ct.propertyparser.UsedIdentifier;

public class UsedIdentifierImpl implements UsedIdentifier {
  private final Kind kind;
  private final boolean isInComment;
  private final String name;
  private final String token;
  private static final String MACRO_IDENTIFIER_PREFIX = "$";
  private static final String IDENTIFIABLE_CONSTANT_PREFIX = "#";
  

  /**
   * This constructor can only produce MACRO or ORDINARY, never CONSTANT.
   */
  public UsedIdentifierImpl(String name, boolean isMacro, boolean isInComment) {
    this(name, isMacro ? Kind.MACRO : Kind.ORDINARY, isInComment);
  }
  
  
  public UsedIdentifierImpl(String name, Kind kind, boolean isInComment) {
    this.name = name;
    this.kind = kind; 
    this.isInComment = isInComment;
    // For example, MACRO "x" gives "$x", CONSTANT "x" gives "#x", and any other kind keeps "x".
    switch (kind) {
      case MACRO:
        token = MACRO_IDENTIFIER_PREFIX+name;
        break;
      case CONSTANT:
        token = IDENTIFIABLE_CONSTANT_PREFIX+name;
        break;
      default:
        this.token = name;
        break;
    }
  }  
  
  

  @Override
  public boolean isMacro() {
    return kind == Kind.MACRO;
  }



  @Override
  public boolean isInComment() {
    return isInComment;
  }



  @Override
  public String getName() {
    return name;
  }
  
  public String getToken() {
    return token;
  }



  @Override
  public Kind getKind() {
    return kind;
  }

}
