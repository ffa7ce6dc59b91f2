package ep.propertyparser.wrapper;

/**
 * Every pp_ method is native, so calling one throws UnsatisfiedLinkError unless a library
 * exporting the matching JNI symbols has been loaded into this JVM. The error codes above are
 * sparse: 0 means no error, and there are gaps such as 4 to 15. Test them against the named
 * constants, not ranges. Names that look alike are still distinct codes. VARIABLE_NOT_OBSERVABLE
 * is 16 but VARIABLE_IS_NOT_OBSERVABLE is 37, and DIVISION_BY_ZERO is 3 but
 * DIVISION_BY_ZERO_IN_MOD_CALC is 110. These are static final int constants, so their values are
 * inlined into the classes that use them, and changing one here means recompiling those classes.
 */
public class PropertyParserWrapJava {

  // Constants for SF2EV error codes
  /** no error */
  public static final int SF2EV_ERRNO_OK = 0;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SF2SMI_EXPRESSION = 1;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARITHMETIC_OVERFLOW = 2;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_DIVISION_BY_ZERO = 3;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_VARIABLE_NOT_OBSERVABLE = 16;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_ANOT = 18;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_MOD = 19;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_AAND = 20;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_AOR = 21;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_AXOR = 22;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_ASL = 23;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SCALING_IN_ASR = 24;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SF2SMI_REAL_LOWER_BOUND = 25;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SF2SMI_REAL_UPPER_BOUND = 26;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SF2SMI_INT_LOWER_BOUND = 27;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SF2SMI_INT_UPPER_BOUND = 28;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_PARSE_ERROR = 30;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_NOT_ENOUGH_MEMORY = 31;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_EMPTY_MACRO = 32;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNMATCHED_RIGHT_PARENTHESIS =
      33;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNMATCHED_LEFT_PARENTHESIS = 34;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_EMPTY_EXPRESSION = 35;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IMPROPER_USAGE_OF_STATE_EXPR =
      36;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_VARIABLE_IS_NOT_OBSERVABLE = 37;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNKNOWN_IDENTIFIER = 38;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_NO_SUPPORT = 42;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_NO_SUPPORT_IN_MACRO_DEF =
      43;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_UNKNOWN_MACRO = 44;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_UNDEFINED_MACRO = 45;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_INVALID_MACRO = 46;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_RECURSIVE_MACRO = 48;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_CAST_INT64 = 51;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_CAST_UINT64 = 52;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARGUMENT_IN = 53;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARGUMENT_EN = 54;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARGUMENT_EX = 55;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FCT_LAST = 56;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FCT_CH_SYNTAX_ERROR = 58;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARGUMENT_ABS = 62;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MIN_MAX_TOO_FEW_ARGUMENTS = 63;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MIN_MAX_TOO_MANY_ARGUMENTS = 64;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARGUMENT_ASL = 72;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_ARGUMENT_ASR = 73;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_COMMA = 79;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_BINARY_ASSIGN = 80;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_ARRAY = 83;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_SELECT = 85;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_DEREF = 86;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSUPPORTED_STRING = 87;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_BIGINT_CONST = 88;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MISRA_2004_12_6_PART_1 = 90;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MISRA_2004_12_6_PART_2 = 91;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MISRA_2004_13_3 = 92;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_CONDITIONAL_EXPRESSION = 93;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FEQ_FNEQ_TOO_FEW_ARGUMENTS =
      94;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FEQ_FNEQ_TOO_MANY_ARGUMENTS =
      95;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_REAL_LOWER_BOUND_DATATYPE_CONTEXT =
      98;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_REAL_UPPER_BOUND_DATATYPE_CONTEXT =
      99;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_INT_LOWER_BOUND_DATATYPE_CONTEXT =
      100;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_INT_UPPER_BOUND_DATATYPE_CONTEXT =
      101;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_RELOP_WITH_NON_EXACT_CONSTANT =
      102;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_NON_CONST_FLP_IN_FXP_CONTEXT =
      103;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_INT_LITERAL_UNSIGNED_ONLY_IN_C90 =
      104;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_VARIABLE_NOT_PART_OF_VALUATION =
      107;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_TIME_OF_VARIABLE_NOT_IN_VALUATION =
      108;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_INPUT_EXPR_IS_NOT_NORMALIZED =
      109;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_DIVISION_BY_ZERO_IN_MOD_CALC =
      110;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_EXPECTED_A_FUNCTION_IDENTIFIER =
      111;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_TOO_FEW_ARGUMENTS_IN_FUNCTION_CALL =
      112;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_TOO_MANY_ARGUMENTS_IN_FUNCTION_CALL =
      113;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FCT_COUNT = 114;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FCT_VALUE = 115;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_FCT_TIME_SINCE = 116;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_UNSIGNED_INTEGER_WRAP_AROUND =
      117;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_SIGNED_INTEGER_OVERFLOW = 118;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IMPLICIT_VALUE_CONVERSION = 119;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IDENTIFIABLE_CONSTANT_EMPTY_IDENTIFIABLE_CONSTANT =
      120;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IDENTIFIABLE_CONSTANT_NO_SUPPORT =
      121;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IDENTIFIABLE_CONSTANT_NO_SUPPORT_IN_IDENTIFIABLE_CONSTANT_DEF =
      122;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IDENTIFIABLE_CONSTANT_UNKNOWN_IDENTIFIABLE_CONSTANT =
      123;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IDENTIFIABLE_CONSTANT_UNDEFINED_IDENTIFIABLE_CONSTANT =
      124;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_IDENTIFIABLE_CONSTANT_INVALID_IDENTIFIABLE_CONSTANT =
      125;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_MACRO_NO_SUPPORT_IN_IDENTIFIABLE_CONSTANT_DEF =
      126;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_VARIABLE_NO_SUPPORT_IN_IDENTIFIABLE_CONSTANT_DEF =
      127;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_CONSTANT_VALUE_IS_NOT_FINITE_AND_CASTED_TO_INTEGER_OR_BOOLEAN =
      128;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_CONSTANT_VALUE_IS_NOT_FINITE_FXP_TRAFO_UNDEFINED =
      129;
  /** SF2EV error code */
  public static final int SF2EV_ERRNO_INT_LITERAL_HAS_UNSUPPORTED_LONG_LONG_TYPE =
      130;

  // list of native methods
  // all native methods are prefixed by pp_
  public static native long pp_universe_create();
  /**
   * Handles are plain long values that the garbage collector does not track. Whatever
   * pp_universe_create hands out is released only by passing it to pp_universe_free. All handle
   * kinds share the type long, so passing the wrong kind of handle compiles without complaint.
   */
  public static native void pp_universe_free(long universe);
  public static native int pp_universe_datatype_add(long universe,
      String identifier, int isSigned, int bitWidth);
  public static native int pp_universe_float_datatype_add(long universe,
      String identifier);
  /**
   * This overload and the next differ only in the sixth argument. A String selects the scaling
   * form and an int selects the max form. A null literal there can only match the String form.
   */
  public static native int pp_universe_variable_add(long universe,
      String identifier, String category, String type, int isFixedPoint, String lsb, String offset);
  public static native int pp_universe_variable_add(long universe,
      String identifier, String category, String type, int min, int max, String unit);
  public static native int pp_universe_float_variable_add(long universe,
      String identifier, String category, String type);
  public static native int pp_universe_function_add(long universe,
      String identifier, String codeName, String returnType, int isFixedPoint,
      String lsb, String offset);
  public static native int pp_universe_float_function_add(long universe,
      String identifier, String codeName, String returnType);
  public static native int pp_universe_function_parameter_type_add(long universe,
      String functionName, String type, int isFixedPoint, String lsb,
      String offset);
  public static native int pp_universe_function_remove(long universe,
      String identifier);
  public static native int pp_universe_function_remove_all(long universe);
  public static native int pp_universe_function_parameter_float_type_add(long universe,
      String functionName, String literalType);
  /**
   * Several calls come in pairs: macro_set, property_translate, property_translate_py and
   * property_parse. Supplying an err handle selects one form, and leaving it out selects a form
   * that returns a long. Only the parameter list decides which one runs.
   */
  public static native int pp_universe_macro_set(long universe, String name, String definition, long err);
  public static native long pp_universe_macro_set(long universe, String name, String definition);
  public static native long pp_universe_constant_set(long universe, String name, String definition);
  public static native int pp_universe_macro_remove(long universe, String name, long err);
  public static native int pp_universe_constant_remove(long universe, String name, long err);
  /**
   * Here the err handle selects the String-returning form. Dropping the argument selects the
   * long-returning overload below instead.
   */
  public static native String pp_universe_property_translate(long universe, String propertytext,
      String functionName, long err);
  public static native long pp_universe_property_translate(long universe, String propertytext,
      String functionName);
  public static native String pp_universe_property_translate_py(long universe, String propertytext,
      String functionName, long err);
  public static native long pp_universe_property_translate_py(long universe, String propertytext,
      String functionName);
  public static native void pp_universe_property_parse(long universe, String propertytext,
      long err);
  public static native long pp_universe_property_parse(long universe, String propertytext);
  /**
   * The result crosses back into Java as a Valuation object rather than a handle, so it needs no
   * matching free call.
   */
  public static native Valuation pp_universe_property_valuate(long universe, String propertytext, long err);
  public static native int pp_universe_property_translate_const_expr_to_double_result(long universe, String propertytext, long result);
  public static native int pp_universe_property_compute(long universe, String propertytext, long time);
  /**
   * With the same name, a String second argument selects the text form above. A long second
   * argument selects this form, which writes the value through a pp_double_allocate handle and
   * also needs a Valuation and an err handle.
   */
  public static native int pp_universe_property_compute(long universe, long result,
      Valuation valuation, long err);
  public static native boolean pp_universe_typename_int8_set(long universe, String typename);
  public static native boolean pp_universe_typename_int16_set(long universe, String typename);
  public static native boolean pp_universe_typename_int32_set(long universe, String typename);
  public static native boolean pp_universe_typename_uint8_set(long universe, String typename);
  public static native boolean pp_universe_typename_uint16_set(long universe, String typename);
  public static native boolean pp_universe_typename_uint32_set(long universe, String typename);
  public static native boolean pp_universe_typename_single_set(long universe, String typename);
  public static native boolean pp_universe_typename_double_set(long universe, String typename);
  /**
   * pp_double_allocate pairs with pp_double_free. pp_double_get reads the value through a handle
   * that has not yet been freed.
   */
  public static native long pp_double_allocate();
  public static native void pp_double_free(long val);
  public static native double pp_double_get(long val);
  /**
   * An error handle from pp_parseerror_allocate stays allocated until pp_parseerror_free receives
   * it. The getters below all read through that same handle.
   */
  public static native long pp_parseerror_allocate();
  public static native void pp_parseerror_free(long err);
  public static native boolean pp_parseerror_exists(long err);
  public static native int pp_parseerror_get_x1(long err);
  public static native int pp_parseerror_get_y1(long err);
  public static native int pp_parseerror_get_x2(long err);
  public static native int pp_parseerror_get_y2(long err);
  public static native String pp_parseerror_get_message(long err);
  public static native int pp_parseerror_get_messageID(long err);
  /**
   * The list handle is what pp_variable_list_first, pp_variable_list_next and
   * pp_variable_list_free take. The pp_variable_get_ accessors take the per-item handle instead.
   */
  public static native long pp_variable_list_get(String propertytext);
  public static native long pp_variable_list_first(long vl);
  public static native long pp_variable_list_next(long vl);
  public static native void pp_variable_list_free(long vl);
  public static native String pp_variable_get_name(long i);
  public static native int pp_variable_is_in_comment(long i);
  public static native int pp_variable_get_x1(long i);
  public static native int pp_variable_get_y1(long i);
  public static native int pp_variable_get_x2(long i);
  public static native int pp_variable_get_y2(long i);
  /**
   * The function list follows the same split as the variable list. The list handle goes to
   * pp_function_list_first and pp_function_list_free, and item handles go to next and the getters.
   */
  public static native long pp_function_list_get(String err);
  public static native long pp_function_list_first(long fl);
  public static native long pp_function_list_next(long i);
  public static native void pp_function_list_free(long fl);
  public static native String pp_function_get_name(long i);
  public static native int pp_function_get_x1(long i);
  public static native int pp_function_get_y1(long i);
  public static native int pp_function_get_x2(long i);
  public static native int pp_function_get_y2(long i);
  public static native void pp_set_float_rounding_mode(int mode);
  public static native void pp_listlib_memfree();
  /**
   * pp_translation_free takes the same result handle that the pp_translation_ getters below read
   * from. Do any reading through it before freeing it.
   */
  public static native void pp_translation_free(long res);
  public static native long pp_translation_message_list_get(long res);
  public static native String pp_translation_parse_result_get(long res);
  public static native long pp_translation_type_get(long res);
  public static native long pp_translation_scaling_get(long res);
  public static native boolean pp_translation_is_fxp_get(long res);
  /**
   * Message lists expose begin and end handles. Advance with pp_message_iterator_next_get and
   * fetch each message with pp_message_iterator_message_get. The pp_message_ getters then take the
   * message handle, not the iterator.
   */
  public static native long pp_message_list_begin_get(long i);
  public static native long pp_message_list_end_get(long i);
  public static native long pp_message_iterator_next_get(long i);
  public static native long pp_message_iterator_message_get(long i);
  public static native int pp_message_severity_get(long i);
  public static native String pp_message_text_get(long i);
  public static native int pp_message_id_get(long i);
  public static native int pp_message_x1_get(long i);
  public static native int pp_message_y1_get(long i);
  public static native int pp_message_x2_get(long i);
  public static native int pp_message_y2_get(long i);
  /**
   * Each suppress call has an unsuppress counterpart with the same parameter type. The
   * single-message pair takes a message id.
   */
  public static native boolean pp_suppress_message(int id);
  public static native boolean pp_unsuppress_message(int id);
  public static native boolean pp_suppress_messages(int no);
  public static native boolean pp_unsuppress_messages(int no);
  public static native int pp_message_id_severity_get(int id);
  public static native String pp_message_id_description_get(int id);
  public static native double pp_scaling_offset_get(long scaling);
  public static native int pp_scaling_exponent_get(long scaling);
  public static native double pp_scaling_lsb_get(long scaling);
  public static native int pp_type_kind_get(long type);
  public static native void pp_universe_sup_event_variable_set(long universe, int event, String variable);
  public static native void pp_universe_sup_event_keyword_set(long universe, int event, String keyword);
  public static native void pp_universe_up_events_and_keywords_delete(long universe);
  /**
   * These switches take no universe handle, so whatever they set cannot be tied to one universe
   * through this interface. The int-arithmetic and float-downcast function settings each have a
   * reset call that should follow their set call.
   */
  public static native void pp_special_sup_event_functions_support(boolean hasSupport);
  public static native void pp_set_fcts_for_int_arithmetics(String prefix, String firstArgument);
  public static native void pp_reset_fcts_for_int_arithmetics();
  public static native void pp_set_fcts_for_flp_downcasts(String eventcallround, String eventcalltrunc);
  public static native void pp_reset_fcts_for_flp_downcasts();
  public static native void pp_llp64_on_lp64(boolean on);
  public static native void pp_long_double_on_double(boolean on);
  public static native void pp_dbz_allowed_in_compute(boolean allowed);
  public static native void pp_c99_mode(boolean activate);

  
}
