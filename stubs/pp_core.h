/*
 * Stand-in for the outside native property parser library (not the real library): the part of
 * its expression language that ep.propertyparser.wrapper.PropertyParserWrapJava needs, written
 * for this project from the calls of NativeParserImpl. pp_jni.c binds it to the JNI methods.
 */
#ifndef PP_CORE_H
#define PP_CORE_H

/* Type kinds, the index into NativeParserImpl.CTYPES. */
enum { K_BOOL = 0, K_UCHAR = 2, K_SCHAR, K_SHORT, K_USHORT, K_INT, K_UINT, K_LONG, K_ULONG,
	K_LLONG, K_ULLONG, K_FLOAT, K_DOUBLE, K_LDOUBLE };

/* Error IDs of PropertyParserWrapJava. */
enum { E_DIVISION_BY_ZERO = 3, E_PARSE = 30, E_RIGHT_PAR = 33, E_LEFT_PAR = 34, E_EMPTY = 35,
	E_UNKNOWN_IDENTIFIER = 38, E_UNKNOWN_MACRO = 44, E_RECURSIVE_MACRO = 48, E_FCT_LAST = 56,
	E_ARGUMENT_ABS = 62, E_MIN_MAX_TOO_FEW = 63, E_NOT_IN_VALUATION = 107, E_TIME_NOT_IN_VALUATION = 108,
	E_MOD_BY_ZERO = 110, E_NOT_A_FUNCTION = 111, E_TOO_FEW_ARGUMENTS = 112, E_TOO_MANY_ARGUMENTS = 113,
	E_FCT_COUNT = 114, E_FCT_VALUE = 115, E_FCT_TIME_SINCE = 116, E_UNSIGNED_WRAP = 117,
	E_SIGNED_OVERFLOW = 118, E_UNKNOWN_CONSTANT = 123, E_LONG_LONG_LITERAL = 130, E_MAX_ID = 131 };

/* A position: columns and rows 1-based, end inclusive. */
typedef struct { int x1, y1, x2, y2; } Pos;

/* One error; exists is 0 while there is none. */
typedef struct { int exists, id; char text[256]; Pos pos; } Err;

/* A translation message; severity 0 is an error, 1 a warning. */
typedef struct Msg { int id, severity; char *text; Pos pos; struct Msg *next; } Msg;

/* The type of a variable, a function result or parameter. */
typedef struct { int kind, fxp; double lsb, offset; } Type;

typedef struct { char *name; int kind; } DataType;
typedef struct { char *name, *key; Type type; } Variable;
typedef struct { char *name, *key, *code; Type ret; Type *params; int nparams; } Function;
typedef struct { char *name, *key, *def; } Macro;
typedef struct { char *keyword, *variable; } Event;

typedef struct {
	DataType *types; int ntypes;
	Variable *vars; int nvars;
	Function *funcs; int nfuncs;
	Macro *macros[2]; int nmacros[2]; /* [0] '$' identifiable expressions, [1] '#' constants */
	Event *events; int nevents;
} Universe;

/* Global switches (the JNI calls that set them take no universe). */
extern int pp_llp64, pp_c99, pp_dbz_allowed, pp_sup_support;
extern int pp_suppressed[E_MAX_ID];
extern char *pp_ovf_prefix, *pp_ovf_first;

typedef struct Node Node;

/* An input of an expression: a variable or an event, by its name. */
typedef struct { const char *name, *key; Type type; } Input;
typedef struct { int input, step; } Use;

typedef struct {
	Universe *u;
	Err err;
	Node *root;
	Input *inputs; int ninputs;   /* in order of first use */
	Use *uses; int nuses;         /* each input and step once, in order of first use */
	Msg *warnings;
	int not_computable;           /* calls of external or event functions */
	void **allocs; int nallocs;
} Parse;

typedef struct {
	char *code;
	int kind, fxp, exponent;
	double factor, offset;
	Msg *msgs;
} Translation;

typedef struct { char *name, *key; int in_comment; } Ident;
typedef struct { Ident *items; int n, cursor; } IdentList;

Universe *pp_universe_new(void);
void pp_universe_delete(Universe *u);
int pp_datatype_add(Universe *u, const char *name, int kind);
int pp_integer_kind(int is_signed, int bits);
int pp_float_kind(const char *name);
int pp_variable_add(Universe *u, const char *name, const char *type, int fxp, const char *lsb, const char *offset);
int pp_function_add(Universe *u, const char *name, const char *code, const char *type, int fxp, const char *lsb, const char *offset);
int pp_parameter_add(Universe *u, const char *function, const char *type, int fxp, const char *lsb, const char *offset);
void pp_functions_clear(Universe *u);
/* Sets the keyword (keyword 1) or the variable name (keyword 0) of up event n. */
void pp_event_set(Universe *u, int n, const char *text, int keyword);
void pp_events_clear(Universe *u);
void pp_macro_store(Universe *u, int constant, const char *name, const char *def);

/* Parses a text; macro names the identifiable expression whose definition it is, or is NULL. */
Parse *pp_parse(Universe *u, const char *text, const char *macro);
void pp_parse_free(Parse *p);
/* Function text in C or Python; malloc'd. */
char *pp_code(Parse *p, const char *name, int python);
Translation *pp_translate(Universe *u, const char *text, const char *name, int python, const char *macro);
void pp_translation_delete(Translation *t);
/* The text with every identifiable expression and constant expanded; malloc'd. */
char *pp_expand(Universe *u, const char *text);
/* Evaluates with one value per use; 1 and the value, or 0 and the error. */
int pp_evaluate(Parse *p, const double *values, double *result, Err *err);
IdentList *pp_identifiers(const char *text);
void pp_identifiers_delete(IdentList *l);
void pp_error_set(Err *err, int id, Pos pos, const char *fmt, ...);
/* The name a text stands for: without enclosing double quotes, unescaped braces and escaping
 * backslashes; malloc'd. */
char *pp_key(const char *s, int n);

#endif
