/*
 * Turns the preprocessing token list into public tokens built by an ExpressionDomainFactory. Each
 * IDENTIFIER is first checked against a table of fixed identifiers and a phase-event pattern. If
 * neither matches, the converter checks whether the next token, skipping whitespace, newlines and
 * comments, is "("; if so, the identifier becomes a builtin function type, or FCN_EXTERNAL when
 * its name is not in the table. All other tokens keep their mapped type. Start offsets are
 * recomputed by adding up token text lengths from 0, so they match the expression text only if the
 * list holds every token, whitespace and comments included.
 */
package ct.propertyparser.internal;

import ct.propertyparser.TokenSTO;
import ct.propertyparser.TokenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TokenListConverter {
  /**
   * Several spellings can map to one type, such as "bool", "boolean" and "Bool". Lookups are exact
   * and case-sensitive.
   */
  private Map<String, TokenType> builtinFunctions = new HashMap<>();
  private Map<String, TokenType> builtinIdentifiers = new HashMap<>();
  /**
   * "phase_12_start_event" matches, but "phase_0_end_event" does not, because the number must
   * start with a digit from 1 to 9.
   */
  private Pattern regexpUpEvent = Pattern.compile("phase_[1-9][0-9]*_(start|end)_event");
  
  public TokenListConverter() {
    addBuiltinFunction(TokenType.FCN_CAST_INT8, "int8", "Int8");
    addBuiltinFunction(TokenType.FCN_CAST_INT16, "int16", "Int16");
    addBuiltinFunction(TokenType.FCN_CAST_INT32, "int32", "Int32");
    addBuiltinFunction(TokenType.FCN_CAST_INT64, "int64", "Int64");
    addBuiltinFunction(TokenType.FCN_CAST_BOOL, "bool", "boolean", "Bool");
    addBuiltinFunction(TokenType.FCN_CAST_SINGLE, "single");
    addBuiltinFunction(TokenType.FCN_CAST_FLOAT32, "float", "float32", "Float32");
    addBuiltinFunction(TokenType.FCN_CAST_DOUBLE, "double");
    addBuiltinFunction(TokenType.FCN_CAST_FLOAT64, "float64", "Float64");
    addBuiltinFunction(TokenType.FCN_CAST_UINT8, "uint8", "UInt8");
    addBuiltinFunction(TokenType.FCN_CAST_UINT16, "uint16", "UInt16");
    addBuiltinFunction(TokenType.FCN_CAST_UINT32, "uint32", "UInt32");
    addBuiltinFunction(TokenType.FCN_CAST_UINT64, "uint64", "UInt64");
    
    addBuiltinFunction(TokenType.FCN_STATE_IN, "in");
    addBuiltinFunction(TokenType.FCN_STATE_EN, "en");
    addBuiltinFunction(TokenType.FCN_STATE_EX, "ex");
    addBuiltinFunction(TokenType.FCN_LAST, "last");
    addBuiltinFunction(TokenType.FCN_TRUE, "tr");
    addBuiltinFunction(TokenType.FCN_FALSE, "fs");
    addBuiltinFunction(TokenType.FCN_CHANGED, "ch");

    addBuiltinFunction(TokenType.FCN_LABS, "labs");
    addBuiltinFunction(TokenType.FCN_FABS, "fabs");
    addBuiltinFunction(TokenType.FCN_ABS, "abs");
    addBuiltinFunction(TokenType.FCN_FEQ, "feq");
    addBuiltinFunction(TokenType.FCN_FNEQ, "fneq");
    addBuiltinFunction(TokenType.FCN_MIN, "min");
    addBuiltinFunction(TokenType.FCN_MAX, "max");
    addBuiltinFunction(TokenType.FCN_COUNT, "count");
    addBuiltinFunction(TokenType.FCN_VALUE, "value");
    addBuiltinFunction(TokenType.FCN_TIME_SINCE, "timeSince");
    
    addBuiltinIdentifiers(TokenType.SUP_EVENT, "TRIGGER_START_EVENT", "TRIGGER_END_EVENT", "ACTION_START_EVENT");
  }

  
  private void addBuiltinFunction(TokenType type, String... names) {
    for(String name : names) {
      // If a name is registered twice, the later type replaces the earlier one.
      builtinFunctions.put(name, type);
    }
  }

  private void addBuiltinIdentifiers(TokenType type, String... names) {
    for(String name : names) {
      builtinIdentifiers.put(name, type);
    }
  }
  
  
  private int addToken(
      ExpressionDomainFactory tokenFactory, List<TokenSTO> tokenList, TokenType tokenType, String tokenText, int startIndex
      ) {
    
    TokenSTO token = tokenFactory.createToken(tokenType, tokenText, startIndex);
    tokenList.add(token);
    // The return value is the start offset of the next token. For example, text "max" at 5 gives
    // 8.
    return startIndex + tokenText.length();
  }
  
  private class FunctionToken {
    String fcnTokenText;
    TokenType type;
  }
  
  private FunctionToken findFunctionToken(List<PPToken> tokens, int identifierTokenIndex) {
    FunctionToken fcnToken = null;
    // An identifier in the last position has nothing after it, so the result is null and it stays
    // a plain identifier.
    if (identifierTokenIndex < tokens.size()-1) {
      String identifier = tokens.get(identifierTokenIndex).getPPTokenText();
      int index = identifierTokenIndex + 1;
      PPToken token = tokens.get(index);
      String fcnTokenText = identifier;
      // The loop stops at the last token. If that token is whitespace, it is not PAR_OPEN, so no
      // function is found.
      while(
          (token.getType() == PPTokenType.WHITESPACES || token.getType() == PPTokenType.NEWLINE || token.getType() == PPTokenType.COMMENT)
          && index < tokens.size()-1
        ) {
        index++;
        token = tokens.get(index);
      }
      // check if next token is open parenthesis, i.e.: "(" 
      if (
          fcnTokenText != null 
          && token.getType() == PPTokenType.PAR_OPEN
          ) {

        fcnToken = new FunctionToken();
        fcnToken.fcnTokenText = fcnTokenText;
        fcnToken.type = builtinFunctions.get(identifier);
        if (fcnToken.type == null) {
          // no builtin function name, thus, consider it as external function
          fcnToken.type = TokenType.FCN_EXTERNAL;
        }
      }
    }
    return fcnToken;
  }
  
  protected TokenType replaceTokenTypeForKeyWords(String identifier) {
    TokenType identifierType = builtinIdentifiers.get(identifier);
    // Fixed identifiers are checked first; the event pattern is tried only when the name is not in
    // that table.
    if (identifierType == null && regexpUpEvent.matcher(identifier).matches()) {
      identifierType = TokenType.UP_EVENT;
    }
    return identifierType;
  }
  
  public ArrayList<TokenSTO> convert(ExpressionDomainFactory tokenFactory, List<PPToken> pptokens) {
    ArrayList<TokenSTO> tokens = new ArrayList<>();
    int ppTokenListLen = pptokens.size();
    // Offsets come only from the running sum of text lengths, not from any position stored in the
    // preprocessing tokens.
    int startIndex = 0;
    for (int index = 0; index<ppTokenListLen; index++) {
      PPToken ppToken = pptokens.get(index);
      PPTokenType ppType = ppToken.getType();
      String tokenText = ppToken.getPPTokenText();
      if (ppType == PPTokenType.IDENTIFIER) {
        // A keyword match wins over the function check, so "TRIGGER_START_EVENT(" stays SUP_EVENT.
        TokenType identifierType = replaceTokenTypeForKeyWords(tokenText);
        // check if we have identifier replacement
        if (identifierType != null) {
          startIndex = addToken(tokenFactory, tokens, identifierType, tokenText, startIndex);
        } else {
          // replacement not found: check if next valid token is a parenthesis  
          FunctionToken fd = findFunctionToken(pptokens, index);
          if (fd != null) {
            // found a function => add particular token
            startIndex = addToken(tokenFactory, tokens, fd.type, fd.fcnTokenText, startIndex);
          } else {
            // ends as default identifier token
            startIndex = addToken(tokenFactory, tokens, ppType.getTokenType(), tokenText, startIndex);            
          }
        }
      } else {
        startIndex = addToken(tokenFactory, tokens, ppType.getTokenType(), tokenText, startIndex);
      }
    }
    return tokens;
  }
}
