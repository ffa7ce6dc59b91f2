/*
 * Wraps a native property-parser library through static calls on PropertyParserWrapJava. Each
 * instance owns one native universe handle into which data types, variables, functions, up-event
 * keywords, macros (identifiable expressions) and constants are registered. Expressions are then
 * parsed, valuated, computed or translated into C or Python code against that universe. Several
 * native settings take no universe argument: C99 mode, sup-event function support, message
 * suppression and integer-arithmetic functions. Every native call therefore runs under a lock on
 * the class object, and these settings are pushed just before the call that needs them. Native
 * result handles (parse errors, translations, doubles) are read into Java objects and freed
 * afterwards, mostly in finally blocks.
 */
package ct.propertyparser.internal;

import com.google.common.base.Preconditions;

import ct.core.math.MathCT;
import ct.nativeaccess.NativeExecutor;
import ct.nativeaccess.NativeExecutorFactory;
import ct.propertyparser.FunctionInformation;
import ct.propertyparser.FunctionInformation.CType;
import ct.propertyparser.IdentifierNamingService;
import ct.propertyparser.IdentifierRecursionException;
import ct.propertyparser.IdentifierType;
import ct.propertyparser.IdentifierVariable;
import ct.propertyparser.NativeParser;
import ct.propertyparser.PPFunction;
import ct.propertyparser.PPFunctionParam;
import ct.propertyparser.UsedIdentifier;
import ct.propertyparser.UsedIdentifier.Kind;
import ct.propertyparser.ValidationMessage;
import ct.propertyparser.ValidationState;
import ct.system.OS;

import ep.propertyparser.wrapper.PropertyParserWrapJava;
import ep.propertyparser.wrapper.Valuation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeParserImpl implements NativeParser {
    
    /**
     * C type names handed to the native library; getTypeNamePropertyParser picks one per
     * IdentifierType, and 1-bit types get the same name as unsigned char.
     */
    protected static final String PP_BOOL_TYPE_NAME = "unsigned char";
    protected static final String PP_SCHAR_TYPE_NAME = "signed char";
    protected static final String PP_UCHAR_TYPE_NAME = "unsigned char";
    protected static final String PP_SHORT_TYPE_NAME = "short";
    protected static final String PP_USHORT_TYPE_NAME = "unsigned short";
    protected static final String PP_INT_TYPE_NAME = "int";
    protected static final String PP_UINT_TYPE_NAME = "unsigned int";
    protected static final String PP_FLOAT_TYPE_NAME = "float";
    protected static final String PP_DOUBLE_TYPE_NAME = "double";
    protected static final String PP_LDOUBLE_TYPE_NAME = "long double";

    /**
     * Prefixes the native identifier list puts in front of macro and identifiable-constant names;
     * getUsedIdentifier strips them to decide the identifier kind.
     */
    private static final String MACRO_IDENTIFIER_PREFIX = "$";
    private static final String IDENTIFIABLE_CONSTANT_PREFIX = "#";    
    /**
     * Shared by all instances and read and written only under the class lock, so the library is
     * loaded and its global flags set just once.
     */
    private static boolean isLoaded = false;
    private ExpressionDomainFactory expressionDomainFactory = null;
    /**
     * Names registered through addVariable on this instance; used only to skip repeated
     * registrations and to answer hasVariable.
     */
    private Set<String> names = new HashSet<>();
    /**
     * Native handle of this instance's universe; 0 once cleanUpDllMemory has freed it.
     */
    private long universe = 0;
    /**
     * Kept on the Java side and pushed to the native library before each macro, constant or parse
     * call, because the native flag is global and another instance may have changed it.
     */
    private boolean enableSupFunctions;
    /**
     * When true, parseExpression and parseIdentifiableExpression unsuppress the wrap-around and
     * signed-overflow message IDs for the length of one call.
     */
    private boolean computeOverflowMessages;    
    
    /**
     * Indexed by the integer type kind the native translation reports; getCType reads it, so the
     * order must match the native numbering (index 0 and index 2 both map to UCHAR).
     */
    static final CType [] CTYPES = new CType [] { 
            CType.UCHAR, CType.CHAR, CType.UCHAR,
            CType.SCHAR, CType.SHORT, CType.USHORT,
            CType.INT, CType.UINT, CType.LONG,
            CType.ULONG, CType.LONG_LONG, CType.ULONG_LONG,
            CType.FLOAT, CType.DOUBLE, CType.LONG_DOUBLE };

    /**
     * Uses the shared executor from the factory and a fresh domain factory for validation
     * messages.
     */
    protected NativeParserImpl(boolean useC99Mode) {
        this (
            NativeExecutorFactory.getInstance(),
            new ExpressionDomainFactory(),
            useC99Mode);
    }

    /**
     * The first construction loads the library and sets its process-wide flags; every construction
     * then creates its own universe and sets C99 mode, whose last value applies to all instances
     * since it takes no universe.
     */
    protected NativeParserImpl(NativeExecutor nativeExecutor, ExpressionDomainFactory expressionDomainFactory, boolean useC99Mode) {
        synchronized (NativeParserImpl.class) {
            if (!isLoaded) {
                // Load native library
                try {
                    // provideLibrary yields a file for the named library relative to this class;
                    // System.load needs its absolute path.
                    File dll = nativeExecutor.provideLibrary(getClass(), "PropertyParserWrapJava");
                    System.load(dll.getAbsolutePath());
                    // The LLP64-on-LP64 flag is switched on only when running on Linux.
                    PropertyParserWrapJava.pp_llp64_on_lp64(OS.isLinux());
                    PropertyParserWrapJava.pp_dbz_allowed_in_compute(true);
                    // isLoaded is set only after every step succeeded; any exception is wrapped in
                    // a RuntimeException and leaves the flag false, so the next construction tries
                    // again.
                    isLoaded = true;
                } catch (Exception e1) {
                    throw new RuntimeException(e1);
                }
            }
            universe = PropertyParserWrapJava.pp_universe_create();
            PropertyParserWrapJava.pp_c99_mode(useC99Mode);
        }
        this.expressionDomainFactory = expressionDomainFactory;
        // Sup-event functions start disabled for every new instance.
        enableSupFunctions(false);
    }

    /**
     * The zero check and reset make this idempotent: close after finalize, or a second close,
     * frees nothing twice.
     */
    public void cleanUpDllMemory() {
        synchronized (NativeParserImpl.class) {
            if (universe != 0) {
                PropertyParserWrapJava.pp_universe_free(universe);
                universe = 0;
            }
        }
    }

    /**
     * Both finalize and close delegate to cleanUpDllMemory, so after an explicit close the garbage
     * collector's call finds universe 0 and does nothing.
     */
    @Override
    public void finalize() {
        cleanUpDllMemory();
    }

    @Override
    public void close() {
        cleanUpDllMemory();
    }

    @Override
    public void addUpEventKeyword(int upKeywordNumber, String upKeywordId, String varName) {
        synchronized (NativeParserImpl.class) {
            // The keyword id is optional: with null only the variable is bound to that keyword
            // number, while the variable is set in every case.
            if (upKeywordId != null) {
                PropertyParserWrapJava.pp_universe_sup_event_keyword_set(universe, upKeywordNumber, upKeywordId);
            }
            PropertyParserWrapJava.pp_universe_sup_event_variable_set(universe, upKeywordNumber, varName);
        }
    }

    @Override
    public void removeAllUpEventKeywords() {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_universe_up_events_and_keywords_delete(universe);
        }
    }

    /**
     * Floating types are registered by name alone; integer types also pass signedness as 0 or 1
     * and the bit width. Called for each new variable, so the same type name can be registered
     * more than once.
     */
    private void addDataType(IdentifierType type) {
        String ppTypeName = getTypeNamePropertyParser(type);
        int isSigned = type.isSigned() ? 1 : 0;
        int bitWidth = type.getBitWidth();
        boolean isFloat = type.isFloatingPoint();
        if (isFloat) {
            PropertyParserWrapJava.pp_universe_float_datatype_add(universe, ppTypeName);
        } else {
            PropertyParserWrapJava.pp_universe_datatype_add(universe, ppTypeName, isSigned, bitWidth);
        }
    }

    /**
     * Chooses the name from width and sign only. Examples: signed 16-bit gives "short", unsigned
     * 12-bit falls to the default and gives "unsigned int", a 32-bit float gives "float", and any
     * other float width, such as 64, gives "double".
     */
    protected String getTypeNamePropertyParser(IdentifierType type)
    {
        int isSigned = type.isSigned() ? 1 : 0;
        int bitWidth = type.getBitWidth();
        boolean isFloat = type.isFloatingPoint();
        if (isFloat) {
            switch (bitWidth) {
            case 32:
                return PP_FLOAT_TYPE_NAME;
            default:
                return PP_DOUBLE_TYPE_NAME;
            }
        } else {
            switch (bitWidth) {
            case 1:
                return PP_BOOL_TYPE_NAME;
            case 8:
                if (isSigned != 0) {
                    return PP_SCHAR_TYPE_NAME;
                } else {
                    return PP_UCHAR_TYPE_NAME;
                }
            case 16:
                if (isSigned != 0) {
                    return PP_SHORT_TYPE_NAME;
                } else {
                    return PP_USHORT_TYPE_NAME;
                }
            default:
                if (isSigned != 0) {
                    return PP_INT_TYPE_NAME;
                } else {
                    return PP_UINT_TYPE_NAME;
                }
            }
        }
    }

    @Override
    public boolean hasVariable(String name) {
        return names.contains(name);
    }

    @Override
    public void addVariable(IdentifierVariable variable) {
        synchronized (NativeParserImpl.class) {
            // Duplicates are detected by name alone: a second variable with the same name but
            // another type is ignored and the first type stays registered.
            if (names.contains(variable.getName())) {
                // already present
                return;
            }
            names.add(variable.getName());
            // The data type is added before the variable so that the type name the variable refers
            // to exists in the universe.
            addDataType(variable.getType());
            String name = variable.getName();
            IdentifierType type = variable.getType();
            String ppTypeName = getTypeNamePropertyParser(type);
            // Three cases: floats are added by type name; fixed-point integers pass flag 1 with
            // LSB and offset as decimal strings; plain integers pass flag 0 with identity scaling
            // "1.0" and "0.0". The name is passed for both name arguments.
            if (type.isFloatingPoint()) {
                PropertyParserWrapJava.pp_universe_float_variable_add(universe, name, name, ppTypeName);
            } else if (type.isFixedPoint()) {
                String lsb = String.valueOf(variable.getType().getLSB());
                String offset = String.valueOf(variable.getType().getOffset());
                PropertyParserWrapJava.pp_universe_variable_add(universe, name, name, ppTypeName, 1, lsb, offset);
            } else {
                PropertyParserWrapJava.pp_universe_variable_add(universe, name, name, ppTypeName, 0, "1.0", "0.0");
            }
        }
    }
    
    @Override
    public void addIdentifiableExpression(String identifier, String expression) {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_special_sup_event_functions_support(enableSupFunctions);
            PropertyParserWrapJava.pp_universe_macro_set(universe, identifier, expression, 0L /* no parse result handle */);
        }
    }

    @Override
    public void addIdentifiableConstant(String identifier, String literal) {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_special_sup_event_functions_support(enableSupFunctions);
            PropertyParserWrapJava.pp_universe_constant_set(universe, identifier, literal);
        }
    }

    /**
     * Reads at most one error from the handle: returns an empty list when none exists, otherwise
     * one ERROR message whose row/column span TokenPositionImpl converts to start and end indices
     * into expressionString.
     */
    private List<ValidationMessage> createValidationResult(long nativeResultHandle, String expressionString) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        boolean exists = PropertyParserWrapJava.pp_parseerror_exists(nativeResultHandle);
        if (exists) {
            String message = PropertyParserWrapJava.pp_parseerror_get_message(nativeResultHandle);
            int startColumn = PropertyParserWrapJava.pp_parseerror_get_x1(nativeResultHandle);
            int startRow = PropertyParserWrapJava.pp_parseerror_get_y1(nativeResultHandle);
            int endColumn = PropertyParserWrapJava.pp_parseerror_get_x2(nativeResultHandle);
            int endRow = PropertyParserWrapJava.pp_parseerror_get_y2(nativeResultHandle);
            TokenPositionImpl position = new TokenPositionImpl();
            position.setCoordinates(expressionString, startColumn, startRow, endColumn, endRow);
            int startIndex = position.getStartIndex();
            int endIndex = position.getEndIndex();
            int messageID = PropertyParserWrapJava.pp_parseerror_get_messageID(nativeResultHandle);
            // A recursive-macro error is thrown as IdentifierRecursionException instead of being
            // returned as a message; the caller's finally still frees the handle.
            if (messageID == PropertyParserWrapJava.SF2EV_ERRNO_MACRO_RECURSIVE_MACRO) {
                // Special case: Identifiable expression/constant has recursion => Throw IdentifierRecursionException
                throw new IdentifierRecursionException();
            } else {
                ValidationState state = ValidationState.ERROR;
                ValidationMessage validationMessage = expressionDomainFactory.createValidationMessage(message, startIndex, endIndex, state);
                validationMessages.add(validationMessage);
            }
        }
        return validationMessages;
    }

    @Override
    public List<UsedIdentifier> getUsedIdentifier(String expression) {
        synchronized (NativeParserImpl.class) {
            List<UsedIdentifier> usedIdentifiers = new ArrayList<> ();
            long identifierListHandle = PropertyParserWrapJava.pp_variable_list_get(expression);
            for (long identifier = PropertyParserWrapJava.pp_variable_list_first(identifierListHandle); 
                    identifier != 0; 
                    identifier = PropertyParserWrapJava.pp_variable_list_next(identifierListHandle))
            {
                boolean isInComment = PropertyParserWrapJava.pp_variable_is_in_comment(identifier) != 0;
                String name = PropertyParserWrapJava.pp_variable_get_name(identifier);
                boolean isMacro = name.startsWith(MACRO_IDENTIFIER_PREFIX);
                boolean isIdentifiableConstant = name.startsWith(IDENTIFIABLE_CONSTANT_PREFIX);    
                Kind kind = Kind.ORDINARY;
                if (isMacro) {
                    name = name.substring(MACRO_IDENTIFIER_PREFIX.length());
                    name = IdentifierNamingService.normalizeIdentifier(name);
                    kind = Kind.MACRO;
                } else if (isIdentifiableConstant) {
                    name = name.substring(IDENTIFIABLE_CONSTANT_PREFIX.length());
                    kind = Kind.CONSTANT;
                } else {
                    name = IdentifierNamingService.normalizeIdentifier(name);
                }
                UsedIdentifier usedIdentifier = new UsedIdentifierImpl(name, kind, isInComment);
                usedIdentifiers.add(usedIdentifier);
            }
            // The list handle is freed only after every entry has been copied into Java objects.
            PropertyParserWrapJava.pp_variable_list_free(identifierListHandle);
            return usedIdentifiers;
        }
    }

    @Override
    public List<ValidationMessage> parseIdentifiableExpression(String identifier, String expression) {
        List<Integer> warningsToConsider = new ArrayList<Integer> ();
        if (computeOverflowMessages) {
            warningsToConsider.addAll (Arrays.asList(
                new Integer[]{PropertyParserWrapJava.SF2EV_ERRNO_UNSIGNED_INTEGER_WRAP_AROUND, 
                              PropertyParserWrapJava.SF2EV_ERRNO_SIGNED_INTEGER_OVERFLOW}));
        }
        if (warningsToConsider.isEmpty()) {
            return parseIdentifiableExpressionReturnOnlyErrors(identifier, expression);
        } else {
            return parseIdentifiableExpressionWithWarnings(identifier, expression, warningsToConsider);
        }
    }
    
    /**
     * Unsuppresses the given message IDs, stores the macro and reads the whole message list of the
     * returned translation. Unlike the error-only path, it never throws
     * IdentifierRecursionException, since it does not go through createValidationResult.
     */
    private List<ValidationMessage> parseIdentifiableExpressionWithWarnings(String identifier, String expression, final List<Integer> warningIDs) {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_special_sup_event_functions_support(enableSupFunctions);
            for (int messageID : warningIDs) {
                PropertyParserWrapJava.pp_unsuppress_message(messageID);
            }
            // This overload, without a parse-result handle, returns a translation handle whose
            // message list holds all messages for the macro.
            long translation = PropertyParserWrapJava.pp_universe_macro_set(universe, identifier, expression);
            try {
                List<ValidationMessage> messages = new ArrayList<ValidationMessage> ();
                long message_list = PropertyParserWrapJava.pp_translation_message_list_get(translation);
                long begin = PropertyParserWrapJava.pp_message_list_begin_get(message_list);
                long end = PropertyParserWrapJava.pp_message_list_end_get(message_list);
                long message = 0;
                // Iteration compares iterator handles with the end handle by value and advances
                // through the native next call.
                for (long curr = begin; curr != end; curr = PropertyParserWrapJava.pp_message_iterator_next_get(curr)) {
                    message = PropertyParserWrapJava.pp_message_iterator_message_get(curr);
                    int startColumn = PropertyParserWrapJava.pp_message_x1_get(message);
                    int startRow = PropertyParserWrapJava.pp_message_y1_get(message);
                    int endColumn = PropertyParserWrapJava.pp_message_x2_get(message);
                    int endRow = PropertyParserWrapJava.pp_message_y2_get(message);
                    TokenPositionImpl position = new TokenPositionImpl();
                    position.setCoordinates(expression, startColumn, startRow, endColumn, endRow);
                    int startIndex = position.getStartIndex();
                    int endIndex = position.getEndIndex();
                    // Severity 0 maps to ERROR; every other severity maps to WARNING.
                    ValidationState state = PropertyParserWrapJava.pp_message_severity_get(message) == 0 ? ValidationState.ERROR : ValidationState.WARNING;
                    String messageText = PropertyParserWrapJava.pp_message_text_get(message);
                    ValidationMessage validationMessage = expressionDomainFactory.createValidationMessage(messageText, startIndex, endIndex, state);
                    messages.add(validationMessage);
                }
                return messages;
            } finally {
                // Suppression is restored in finally so an exception inside the loop cannot leave
                // the overflow messages switched on for later calls from any instance.
                for (int messageID : warningIDs) {
                    PropertyParserWrapJava.pp_suppress_message(messageID);
                }
                PropertyParserWrapJava.pp_translation_free(translation);
            }
        }
    }

    /**
     * Allocates one parse-error handle, stores the macro with it and converts at most one error;
     * the handle is freed even when createValidationResult throws IdentifierRecursionException.
     */
    private List<ValidationMessage> parseIdentifiableExpressionReturnOnlyErrors(String identifier, String expression) {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_special_sup_event_functions_support(enableSupFunctions);
            long parseResultHandle = PropertyParserWrapJava.pp_parseerror_allocate();
            try {
                PropertyParserWrapJava.pp_universe_macro_set(universe, identifier, expression, parseResultHandle);
                return createValidationResult(parseResultHandle, expression);
            } finally {
                PropertyParserWrapJava.pp_parseerror_free(parseResultHandle);
            }
        }
    }

    @Override
    public List<ValidationMessage> parseExpression(String expression) {
        List<Integer> warningsToConsider = new ArrayList<Integer> ();
        if (computeOverflowMessages) {
            warningsToConsider.addAll (Arrays.asList(
                new Integer[]{PropertyParserWrapJava.SF2EV_ERRNO_UNSIGNED_INTEGER_WRAP_AROUND, 
                              PropertyParserWrapJava.SF2EV_ERRNO_SIGNED_INTEGER_OVERFLOW}));
        }
        if (warningsToConsider.isEmpty()) {
            return parseExpressionReturnOnlyErrors(expression);
        } else {
            return parseExpressionWithWarnings(expression, warningsToConsider);
        }
    }

    /**
     * Translates the expression instead of only parsing it, so the translation's message list
     * supplies errors and the unsuppressed overflow warnings.
     */
    private List<ValidationMessage> parseExpressionWithWarnings(String expression, final List<Integer> warningIDs) {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_special_sup_event_functions_support(enableSupFunctions);
            for (int messageID : warningIDs) {
                PropertyParserWrapJava.pp_unsuppress_message(messageID);
            }
            long identifierListHandle = PropertyParserWrapJava.pp_variable_list_get(expression);
            for (long identifier = PropertyParserWrapJava.pp_variable_list_first(identifierListHandle);
                    identifier != 0;
                    identifier = PropertyParserWrapJava.pp_variable_list_next(identifierListHandle))
            {
                boolean isInComment = PropertyParserWrapJava.pp_variable_is_in_comment(identifier) != 0;
                if (!isInComment) {
                    String name = PropertyParserWrapJava.pp_variable_get_name(identifier);
                    if (name.startsWith(MACRO_IDENTIFIER_PREFIX)) {
                        name = name.substring(MACRO_IDENTIFIER_PREFIX.length());
                        name = IdentifierNamingService.normalizeIdentifier(name);
                    } else if (name.startsWith(IDENTIFIABLE_CONSTANT_PREFIX)) {
                        name = name.substring(IDENTIFIABLE_CONSTANT_PREFIX.length());
                    } else {
                        name = IdentifierNamingService.normalizeIdentifier(name);
                    }
                }
            }
            PropertyParserWrapJava.pp_variable_list_free(identifierListHandle);
            // Translates with an empty function name; only the message list of the translation is
            // used here.
            long translation = PropertyParserWrapJava.pp_universe_property_translate(universe, expression, "");
            try {
                List<ValidationMessage> messages = new ArrayList<ValidationMessage> ();
                long message_list = PropertyParserWrapJava.pp_translation_message_list_get(translation);
                long begin = PropertyParserWrapJava.pp_message_list_begin_get(message_list);
                long end = PropertyParserWrapJava.pp_message_list_end_get(message_list);
                long message = 0;
                for (long curr = begin; curr != end; curr = PropertyParserWrapJava.pp_message_iterator_next_get(curr)) {
                    message = PropertyParserWrapJava.pp_message_iterator_message_get(curr);
                    int startColumn = PropertyParserWrapJava.pp_message_x1_get(message);
                    int startRow = PropertyParserWrapJava.pp_message_y1_get(message);
                    int endColumn = PropertyParserWrapJava.pp_message_x2_get(message);
                    int endRow = PropertyParserWrapJava.pp_message_y2_get(message);
                    TokenPositionImpl position = new TokenPositionImpl();
                    position.setCoordinates(expression, startColumn, startRow, endColumn, endRow);
                    int startIndex = position.getStartIndex();
                    int endIndex = position.getEndIndex();
                    ValidationState state = PropertyParserWrapJava.pp_message_severity_get(message) == 0 ? ValidationState.ERROR : ValidationState.WARNING;
                    String messageText = PropertyParserWrapJava.pp_message_text_get(message);
                    ValidationMessage validationMessage = expressionDomainFactory.createValidationMessage(messageText, startIndex, endIndex, state);
                    messages.add(validationMessage);
                }
                return messages;
            } finally {
                for (int messageID : warningIDs) {
                    PropertyParserWrapJava.pp_suppress_message(messageID);
                }
                PropertyParserWrapJava.pp_translation_free(translation);
            }
        }
    }

    /**
     * Parses without translating and returns at most one ERROR message from the parse-error
     * handle.
     */
    private List<ValidationMessage> parseExpressionReturnOnlyErrors(String expression) {
        synchronized (NativeParserImpl.class) {
            List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
            PropertyParserWrapJava.pp_special_sup_event_functions_support(enableSupFunctions);
            long parseResultHandle = PropertyParserWrapJava.pp_parseerror_allocate();
            try {
                PropertyParserWrapJava.pp_universe_property_parse(universe, expression, parseResultHandle);
                messages.addAll(createValidationResult(parseResultHandle, expression));
            } finally {
                PropertyParserWrapJava.pp_parseerror_free(parseResultHandle);
            }
            return messages;
        }
    }

    @Override
    public Valuation valuateExpression(String expression, List<ValidationMessage> messages) {
        synchronized (NativeParserImpl.class) {
            long parseResultHandle = PropertyParserWrapJava.pp_parseerror_allocate();
            try {
                Valuation valuation = PropertyParserWrapJava.pp_universe_property_valuate(universe, expression, parseResultHandle);
                List<ValidationMessage> parserMessages = createValidationResult(parseResultHandle, expression);
                messages.addAll(parserMessages);
                return valuation;
            } finally {
                PropertyParserWrapJava.pp_parseerror_free(parseResultHandle);
            }
        }
    }

    @Override
    public Double calculateExpression(Valuation valuation) {
        synchronized (NativeParserImpl.class) {
            Double result = null;
            long parseResultHandle = 0;
            try {
                long ppdouble = PropertyParserWrapJava.pp_double_allocate();
                parseResultHandle = PropertyParserWrapJava.pp_parseerror_allocate();
                int success = PropertyParserWrapJava.pp_universe_property_compute(universe, ppdouble, valuation, parseResultHandle);
                // The value is copied and the native double freed before the error check, so
                // throwing ArithmeticException does not keep that handle alive.
                double value = PropertyParserWrapJava.pp_double_get(ppdouble);
                PropertyParserWrapJava.pp_double_free(ppdouble);
                if (PropertyParserWrapJava.pp_parseerror_exists(parseResultHandle)) {
                    int messageID = PropertyParserWrapJava.pp_parseerror_get_messageID(parseResultHandle);
                    // Only the two division-by-zero IDs throw; other errors fall through to the
                    // success flag check.
                    if (messageID == PropertyParserWrapJava.SF2EV_ERRNO_DIVISION_BY_ZERO
                            || messageID == PropertyParserWrapJava.SF2EV_ERRNO_DIVISION_BY_ZERO_IN_MOD_CALC) {
                        throw new ArithmeticException("DivisionByZero: " + messageID);
                    }
                }
                if (success != 0) {
                    result = Double.valueOf(value);
                }
            } finally {
                PropertyParserWrapJava.pp_parseerror_free(parseResultHandle);
            }
            return result;
        }
    }

    @Override
    public String createCCodeFunction(String functionName, String expression) {
        synchronized (NativeParserImpl.class) {
            long parseResultHandle = PropertyParserWrapJava.pp_parseerror_allocate();
            String ccode = PropertyParserWrapJava.pp_universe_property_translate(universe, expression, functionName, parseResultHandle);
            PropertyParserWrapJava.pp_parseerror_free(parseResultHandle);
            return ccode;
        }
    }
    
    @Override
    public Double computeValueOfExpression(String expression) {
        synchronized (NativeParserImpl.class) {
            Double res = null;
            long doubleHandle = PropertyParserWrapJava.pp_double_allocate();
            int ret = PropertyParserWrapJava.pp_universe_property_translate_const_expr_to_double_result(universe, expression, doubleHandle);
            if (ret != 0) {
                res = PropertyParserWrapJava.pp_double_get(doubleHandle);
            }
            PropertyParserWrapJava.pp_double_free(doubleHandle);
            return res;
        }
    }

    @Override
    public FunctionInformation createCCodeFunctionWithDerivedReturnType(String functionName, String expression) {
        String overflowFunctionPrefix = null;
        String overflowFunctionFirstArgument = null;
        return createCOrPythonCodeFunctionWithDerivedReturnTypeAndOverflowChecks (expression, functionName, false, overflowFunctionPrefix, overflowFunctionFirstArgument, false);
    }

    @Override
    public FunctionInformation createCCodeFunctionWithDerivedReturnTypeAndOverflowChecks(String functionName, String expression, String overflowFunctionPrefix, String overflowFunctionFirstArgument) {
        return createCOrPythonCodeFunctionWithDerivedReturnTypeAndOverflowChecks (expression, functionName, false, overflowFunctionPrefix, overflowFunctionFirstArgument, true);
    }

    @Override
    public FunctionInformation createPythonCodeFunctionWithDerivedReturnType(String functionName, String expression) {
        String overflowFunctionPrefix = null;
        String overflowFunctionFirstArgument = null;
        return createCOrPythonCodeFunctionWithDerivedReturnTypeAndOverflowChecks (expression, functionName, true, overflowFunctionPrefix, overflowFunctionFirstArgument, false);
    }

    /**
     * Translates to C or Python and wraps the code with its derived return type. A null code
     * string yields a null FunctionInformation. For fixed-point results the LSB is factor times
     * two to the exponent, e.g. factor 1.0 and exponent -3 give 0.125; non-fixed results keep LSB
     * 1.0 and offset 0.
     */
    private FunctionInformation createCOrPythonCodeFunctionWithDerivedReturnTypeAndOverflowChecks(String expression, String functionName, 
            boolean generatePythonCode,
            String overflowFunctionPrefix, 
            String overflowFunctionFirstArgument, 
            boolean performOverflowChecks) {
        synchronized (NativeParserImpl.class) {
            FunctionInformationImpl functionInfo = null;
            if (performOverflowChecks) {
                // Set before translation so that the generated integer arithmetic goes through the
                // given functions; reset after the translation is freed.
                PropertyParserWrapJava.pp_set_fcts_for_int_arithmetics(overflowFunctionPrefix, overflowFunctionFirstArgument);
            }
            long translationObject = generatePythonCode 
                ? PropertyParserWrapJava.pp_universe_property_translate_py(universe, expression, functionName) 
                : PropertyParserWrapJava.pp_universe_property_translate(universe, expression, functionName);
            String cOrPythonCode = PropertyParserWrapJava.pp_translation_parse_result_get(translationObject);
            if (cOrPythonCode != null) {
                boolean isFxp = PropertyParserWrapJava.pp_translation_is_fxp_get(translationObject);
                double lsb = 1.0;
                double offset = 0;
                if (isFxp) {
                    long scalingObject = PropertyParserWrapJava.pp_translation_scaling_get(translationObject);
                    double lsbFactor = PropertyParserWrapJava.pp_scaling_lsb_get(scalingObject);
                    int lsbExponent = PropertyParserWrapJava.pp_scaling_exponent_get(scalingObject);
                    lsb = lsbFactor * MathCT.pow(2.0, lsbExponent);
                    offset = PropertyParserWrapJava.pp_scaling_offset_get(scalingObject);
                }
                long typeObject = PropertyParserWrapJava.pp_translation_type_get(translationObject);
                int typeKind = PropertyParserWrapJava.pp_type_kind_get(typeObject);
                // Maps the native type kind through CTYPES; an unknown kind throws a
                // RuntimeException from getCType.
                CType cType = getCType(typeKind);
                functionInfo = new FunctionInformationImpl(cOrPythonCode, cType, isFxp, lsb, offset);
            }
            PropertyParserWrapJava.pp_translation_free(translationObject);
            if (performOverflowChecks) {
                PropertyParserWrapJava.pp_reset_fcts_for_int_arithmetics();
            }
            return functionInfo;
        }
    }

    /**
     * Bounds-checked lookup: kind 6 gives INT, while -1 or any kind from 15 upward throws a
     * RuntimeException naming the kind.
     */
    protected CType getCType(int typeKind)
    {
        if(typeKind >= 0 && typeKind < CTYPES.length) {
            return CTYPES[typeKind];
        }
        throw new RuntimeException("Unknown C type " + typeKind);
    }

    @Override
    public void addFunction(PPFunction function) {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_universe_datatype_add(universe, PP_UCHAR_TYPE_NAME, 0, 8);
            PropertyParserWrapJava.pp_universe_datatype_add(universe, PP_SCHAR_TYPE_NAME, 1, 8);
            PropertyParserWrapJava.pp_universe_datatype_add(universe, PP_SHORT_TYPE_NAME, 1, 16);
            PropertyParserWrapJava.pp_universe_datatype_add(universe, PP_USHORT_TYPE_NAME, 0, 16);
            PropertyParserWrapJava.pp_universe_datatype_add(universe, PP_INT_TYPE_NAME, 1, 32);
            PropertyParserWrapJava.pp_universe_datatype_add(universe, PP_UINT_TYPE_NAME, 0, 32);
            // "long" and "unsigned long" are given 64 bits here and use literal names rather than
            // the type-name constants.
            PropertyParserWrapJava.pp_universe_datatype_add(universe, "long", 1, 64);
            PropertyParserWrapJava.pp_universe_datatype_add(universe, "unsigned long", 0, 64);
            PropertyParserWrapJava.pp_universe_float_datatype_add(universe, PP_FLOAT_TYPE_NAME);
            PropertyParserWrapJava.pp_universe_float_datatype_add(universe, PP_DOUBLE_TYPE_NAME);
            PropertyParserWrapJava.pp_universe_float_datatype_add(universe, PP_LDOUBLE_TYPE_NAME);
            if (function.isFloat()) {
                // Floating functions are added by return type name only; integer functions also
                // pass the fixed-point flag with LSB and offset strings, or identity scaling "1.0"
                // and "0.0".
                int val = PropertyParserWrapJava.pp_universe_float_function_add(universe, function.getFunctionName(), function.getCodeName(), function.getReturnTypeName());
                Preconditions.checkState(1 == val, "Cannot add function " + function.getFunctionName() + " to NativeParser.");
            } else {
                int val = PropertyParserWrapJava.pp_universe_function_add(universe, function.getFunctionName(), function.getCodeName(), function.getReturnTypeName(), 
                        function.isFixedPoint() ? 1 : 0,
                        function.isFixedPoint() ? function.getLsb() : "1.0",
                        function.isFixedPoint() ? function.getOffset() : "0.0");
                Preconditions.checkState(1 == val, "Cannot add function " + function.getFunctionName() + " to NativeParser.");
            }
            // Parameters are attached by function name, so the function must already be added; the
            // same float versus fixed-point split applies as for the return type.
            for (PPFunctionParam param : function.getParameters()) {
                if (param.isFloat()) {
                    int val = PropertyParserWrapJava.pp_universe_function_parameter_float_type_add(universe, function.getFunctionName(), param.getTypeName());
                    Preconditions.checkState(1 == val, "Cannot add parameter " + param.getParamName() + " to function " + function.getFunctionName());
                } else {
                    int val = PropertyParserWrapJava.pp_universe_function_parameter_type_add(universe, function.getFunctionName(), param.getTypeName(), 
                            param.isFixedPoint() ? 1 : 0,
                            param.isFixedPoint() ? param.getLsb() : "1.0", 
                            param.isFixedPoint() ? param.getOffset() : "0.0");
                    Preconditions.checkState(1 == val, "Cannot add parameter " + param.getParamName() + " to function " + function.getFunctionName());
                }
            }
        }
    }

    @Override
    public void enableSupFunctions(boolean enable) {
        this.enableSupFunctions = enable;
    }

    @Override
    public void removeAllFunctions() {
        synchronized (NativeParserImpl.class) {
            PropertyParserWrapJava.pp_universe_function_remove_all(universe);
        }
    }

    @Override
    public void computeOverflowMessages(boolean computeOverflowMessages) {
        this.computeOverflowMessages = computeOverflowMessages;
    }
}
