/*
 * Stand-in for the outside native property parser library (not the real library): the JNI
 * methods of ep.propertyparser.wrapper.PropertyParserWrapJava that NativeParserImpl calls, over
 * pp_core.c. Handles are pointers to heap objects as jlong; each _free releases its own.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "ep_propertyparser_wrapper_PropertyParserWrapJava.h"
#include "pp_core.h"

#define FN(name) JNICALL Java_ep_propertyparser_wrapper_PropertyParserWrapJava_##name
#define PTR(type, handle) ((type *) (intptr_t) (handle))
#define HANDLE(ptr) ((jlong) (intptr_t) (ptr))
#define WRAPPER "ep/propertyparser/wrapper/"

/* A malloc'd copy of a Java string, or NULL. */
static char *str(JNIEnv *env, jstring s) {
	if (!s) {
		return NULL;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static jstring jstr(JNIEnv *env, const char *s) {
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static void fill(jlong err, const Err *e) {
	if (err) {
		*PTR(Err, err) = *e;
	}
}

static int blank(const char *s) {
	return !s || strspn(s, " \t\r\n") == strlen(s);
}

/* ---- universe ---- */

JNIEXPORT jlong FN(pp_1universe_1create)(JNIEnv *env, jclass c) {
	return HANDLE(pp_universe_new());
}

JNIEXPORT void FN(pp_1universe_1free)(JNIEnv *env, jclass c, jlong u) {
	pp_universe_delete(PTR(Universe, u));
}

JNIEXPORT jint FN(pp_1universe_1datatype_1add)(JNIEnv *env, jclass c, jlong u, jstring name, jint is_signed, jint bits) {
	char *n = str(env, name);
	int ok = pp_datatype_add(PTR(Universe, u), n, pp_integer_kind(is_signed, bits));
	free(n);
	return ok;
}

JNIEXPORT jint FN(pp_1universe_1float_1datatype_1add)(JNIEnv *env, jclass c, jlong u, jstring name) {
	char *n = str(env, name);
	int ok = n && pp_datatype_add(PTR(Universe, u), n, pp_float_kind(n));
	free(n);
	return ok;
}

/* Variables and functions: (name, ..., type name, isFixedPoint, lsb, offset). */
static jint add(JNIEnv *env, jlong u, int function, jstring name, jstring code, jstring type, jint fxp, jstring lsb, jstring offset) {
	char *n = str(env, name), *k = str(env, code), *t = str(env, type), *l = str(env, lsb), *o = str(env, offset);
	int ok = function == 2 ? pp_parameter_add(PTR(Universe, u), n, t, fxp, l, o)
			: function ? pp_function_add(PTR(Universe, u), n, k, t, fxp, l, o)
			: pp_variable_add(PTR(Universe, u), n, t, fxp, l, o);
	free(n);
	free(k);
	free(t);
	free(l);
	free(o);
	return ok;
}

JNIEXPORT jint FN(pp_1universe_1variable_1add__JLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ILjava_lang_String_2Ljava_lang_String_2)(
		JNIEnv *env, jclass c, jlong u, jstring name, jstring category, jstring type, jint fxp, jstring lsb, jstring offset) {
	return add(env, u, 0, name, NULL, type, fxp, lsb, offset);
}

JNIEXPORT jint FN(pp_1universe_1float_1variable_1add)(JNIEnv *env, jclass c, jlong u, jstring name, jstring category, jstring type) {
	return add(env, u, 0, name, NULL, type, 0, NULL, NULL);
}

JNIEXPORT jint FN(pp_1universe_1function_1add)(JNIEnv *env, jclass c, jlong u, jstring name, jstring code, jstring type,
		jint fxp, jstring lsb, jstring offset) {
	return add(env, u, 1, name, code, type, fxp, lsb, offset);
}

JNIEXPORT jint FN(pp_1universe_1float_1function_1add)(JNIEnv *env, jclass c, jlong u, jstring name, jstring code, jstring type) {
	return add(env, u, 1, name, code, type, 0, NULL, NULL);
}

JNIEXPORT jint FN(pp_1universe_1function_1parameter_1type_1add)(JNIEnv *env, jclass c, jlong u, jstring function, jstring type,
		jint fxp, jstring lsb, jstring offset) {
	return add(env, u, 2, function, NULL, type, fxp, lsb, offset);
}

JNIEXPORT jint FN(pp_1universe_1function_1parameter_1float_1type_1add)(JNIEnv *env, jclass c, jlong u, jstring function, jstring type) {
	return add(env, u, 2, function, NULL, type, 0, NULL, NULL);
}

JNIEXPORT jint FN(pp_1universe_1function_1remove_1all)(JNIEnv *env, jclass c, jlong u) {
	pp_functions_clear(PTR(Universe, u));
	return 1;
}

static void event_set(JNIEnv *env, jlong u, jint n, jstring text, int keyword) {
	char *t = str(env, text);
	pp_event_set(PTR(Universe, u), n, t, keyword);
	free(t);
}

JNIEXPORT void FN(pp_1universe_1sup_1event_1keyword_1set)(JNIEnv *env, jclass c, jlong u, jint n, jstring keyword) {
	event_set(env, u, n, keyword, 1);
}

JNIEXPORT void FN(pp_1universe_1sup_1event_1variable_1set)(JNIEnv *env, jclass c, jlong u, jint n, jstring variable) {
	event_set(env, u, n, variable, 0);
}

JNIEXPORT void FN(pp_1universe_1up_1events_1and_1keywords_1delete)(JNIEnv *env, jclass c, jlong u) {
	pp_events_clear(PTR(Universe, u));
}

/* ---- identifiable expressions and constants ---- */

JNIEXPORT jint FN(pp_1universe_1macro_1set__JLjava_lang_String_2Ljava_lang_String_2J)(JNIEnv *env, jclass c, jlong u,
		jstring name, jstring definition, jlong err) {
	char *n = str(env, name), *d = str(env, definition);
	int ok = 1;
	pp_macro_store(PTR(Universe, u), 0, n, d);
	if (d) {
		Parse *p = pp_parse(PTR(Universe, u), d, n);
		ok = !p->err.exists;
		fill(err, &p->err);
		pp_parse_free(p);
	}
	free(n);
	free(d);
	return ok;
}

JNIEXPORT jlong FN(pp_1universe_1macro_1set__JLjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jlong u,
		jstring name, jstring definition) {
	char *n = str(env, name), *d = str(env, definition);
	pp_macro_store(PTR(Universe, u), 0, n, d);
	Translation *t = d ? pp_translate(PTR(Universe, u), d, n, 0, n) : calloc(1, sizeof(Translation));
	free(n);
	free(d);
	return HANDLE(t);
}

JNIEXPORT jlong FN(pp_1universe_1constant_1set)(JNIEnv *env, jclass c, jlong u, jstring name, jstring definition) {
	char *n = str(env, name), *d = str(env, definition);
	pp_macro_store(PTR(Universe, u), 1, n, d);
	free(n);
	free(d);
	return 1;
}

/* ---- parsing and translation ---- */

JNIEXPORT void FN(pp_1universe_1property_1parse__JLjava_lang_String_2J)(JNIEnv *env, jclass c, jlong u, jstring text, jlong err) {
	char *s = str(env, text);
	Parse *p = pp_parse(PTR(Universe, u), s, NULL);
	fill(err, &p->err);
	pp_parse_free(p);
	free(s);
}

JNIEXPORT jstring FN(pp_1universe_1property_1translate__JLjava_lang_String_2Ljava_lang_String_2J)(JNIEnv *env, jclass c, jlong u,
		jstring text, jstring name, jlong err) {
	char *s = str(env, text), *n = str(env, name), *code = NULL;
	Parse *p = pp_parse(PTR(Universe, u), s, NULL);
	fill(err, &p->err);
	if (p->root) {
		code = pp_code(p, n ? n : "", 0);
	}
	jstring result = jstr(env, code);
	pp_parse_free(p);
	free(code);
	free(s);
	free(n);
	return result;
}

static jlong translate(JNIEnv *env, jlong u, jstring text, jstring name, int python) {
	char *s = str(env, text), *n = str(env, name);
	Translation *t = pp_translate(PTR(Universe, u), s, n, python, NULL);
	free(s);
	free(n);
	return HANDLE(t);
}

JNIEXPORT jlong FN(pp_1universe_1property_1translate__JLjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jlong u,
		jstring text, jstring name) {
	return translate(env, u, text, name, 0);
}

JNIEXPORT jlong FN(pp_1universe_1property_1translate_1py__JLjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jlong u,
		jstring text, jstring name) {
	return translate(env, u, text, name, 1);
}

JNIEXPORT void FN(pp_1translation_1free)(JNIEnv *env, jclass c, jlong t) {
	pp_translation_delete(PTR(Translation, t));
}

JNIEXPORT jlong FN(pp_1translation_1message_1list_1get)(JNIEnv *env, jclass c, jlong t) {
	return HANDLE(&PTR(Translation, t)->msgs);
}

JNIEXPORT jstring FN(pp_1translation_1parse_1result_1get)(JNIEnv *env, jclass c, jlong t) {
	return jstr(env, PTR(Translation, t)->code);
}

JNIEXPORT jlong FN(pp_1translation_1type_1get)(JNIEnv *env, jclass c, jlong t) {
	return HANDLE(&PTR(Translation, t)->kind);
}

JNIEXPORT jint FN(pp_1type_1kind_1get)(JNIEnv *env, jclass c, jlong type) {
	return *PTR(int, type);
}

JNIEXPORT jboolean FN(pp_1translation_1is_1fxp_1get)(JNIEnv *env, jclass c, jlong t) {
	return PTR(Translation, t)->fxp;
}

/* The scaling handle is the translation itself. */
JNIEXPORT jlong FN(pp_1translation_1scaling_1get)(JNIEnv *env, jclass c, jlong t) {
	return t;
}

JNIEXPORT jdouble FN(pp_1scaling_1lsb_1get)(JNIEnv *env, jclass c, jlong t) {
	return PTR(Translation, t)->factor;
}

JNIEXPORT jint FN(pp_1scaling_1exponent_1get)(JNIEnv *env, jclass c, jlong t) {
	return PTR(Translation, t)->exponent;
}

JNIEXPORT jdouble FN(pp_1scaling_1offset_1get)(JNIEnv *env, jclass c, jlong t) {
	return PTR(Translation, t)->offset;
}

/* A message list runs from its first message up to, but excluding, 0. */
JNIEXPORT jlong FN(pp_1message_1list_1begin_1get)(JNIEnv *env, jclass c, jlong list) {
	return HANDLE(*PTR(Msg *, list));
}

JNIEXPORT jlong FN(pp_1message_1list_1end_1get)(JNIEnv *env, jclass c, jlong list) {
	return 0;
}

JNIEXPORT jlong FN(pp_1message_1iterator_1next_1get)(JNIEnv *env, jclass c, jlong m) {
	return HANDLE(PTR(Msg, m)->next);
}

JNIEXPORT jlong FN(pp_1message_1iterator_1message_1get)(JNIEnv *env, jclass c, jlong m) {
	return m;
}

JNIEXPORT jint FN(pp_1message_1severity_1get)(JNIEnv *env, jclass c, jlong m) {
	return PTR(Msg, m)->severity;
}

JNIEXPORT jstring FN(pp_1message_1text_1get)(JNIEnv *env, jclass c, jlong m) {
	return jstr(env, PTR(Msg, m)->text);
}

JNIEXPORT jint FN(pp_1message_1x1_1get)(JNIEnv *env, jclass c, jlong m) {
	return PTR(Msg, m)->pos.x1;
}

JNIEXPORT jint FN(pp_1message_1y1_1get)(JNIEnv *env, jclass c, jlong m) {
	return PTR(Msg, m)->pos.y1;
}

JNIEXPORT jint FN(pp_1message_1x2_1get)(JNIEnv *env, jclass c, jlong m) {
	return PTR(Msg, m)->pos.x2;
}

JNIEXPORT jint FN(pp_1message_1y2_1get)(JNIEnv *env, jclass c, jlong m) {
	return PTR(Msg, m)->pos.y2;
}

JNIEXPORT jboolean FN(pp_1suppress_1message)(JNIEnv *env, jclass c, jint id) {
	if (id >= 0 && id < E_MAX_ID) {
		pp_suppressed[id] = 1;
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(pp_1unsuppress_1message)(JNIEnv *env, jclass c, jint id) {
	if (id >= 0 && id < E_MAX_ID) {
		pp_suppressed[id] = 0;
	}
	return JNI_TRUE;
}

/* ---- valuation and computation ---- */

JNIEXPORT jobject FN(pp_1universe_1property_1valuate)(JNIEnv *env, jclass c, jlong u, jstring text, jlong err) {
	char *s = str(env, text);
	Parse *p = pp_parse(PTR(Universe, u), s, NULL);
	jobject valuation = NULL;
	fill(err, &p->err);
	if (p->root) {
		jclass vs = (*env)->FindClass(env, WRAPPER "VariableSetting"), tv = (*env)->FindClass(env, WRAPPER "TimeValue");
		jclass va = (*env)->FindClass(env, WRAPPER "Valuation");
		jmethodID new_vs = (*env)->GetMethodID(env, vs, "<init>", "(Ljava/lang/String;[L" WRAPPER "TimeValue;)V");
		jmethodID new_tv = (*env)->GetMethodID(env, tv, "<init>", "(ID)V");
		jmethodID new_va = (*env)->GetMethodID(env, va, "<init>", "(Ljava/lang/String;[L" WRAPPER "VariableSetting;)V");
		jobjectArray settings = (*env)->NewObjectArray(env, p->ninputs, vs, NULL);
		int *steps = malloc(sizeof(int) * (p->nuses + 1));
		for (int in = 0; in < p->ninputs; in++) {
			int n = 0;
			for (int k = 0; k < p->nuses; k++) {
				if (p->uses[k].input == in) {
					int j = n++;
					for (; j > 0 && steps[j - 1] > p->uses[k].step; j--) {
						steps[j] = steps[j - 1];
					}
					steps[j] = p->uses[k].step;
				}
			}
			jobjectArray values = (*env)->NewObjectArray(env, n, tv, NULL);
			for (int k = 0; k < n; k++) {
				jobject value = (*env)->NewObject(env, tv, new_tv, steps[k], 0.0);
				(*env)->SetObjectArrayElement(env, values, k, value);
				(*env)->DeleteLocalRef(env, value);
			}
			jstring name = jstr(env, p->inputs[in].name);
			jobject setting = (*env)->NewObject(env, vs, new_vs, name, values);
			(*env)->SetObjectArrayElement(env, settings, in, setting);
			(*env)->DeleteLocalRef(env, setting);
			(*env)->DeleteLocalRef(env, name);
			(*env)->DeleteLocalRef(env, values);
		}
		char *normalized = pp_expand(PTR(Universe, u), s);
		valuation = (*env)->NewObject(env, va, new_va, jstr(env, normalized), settings);
		free(normalized);
		free(steps);
	}
	pp_parse_free(p);
	free(s);
	return valuation;
}

/* The value of each use of an input from the valuation; 0 and error 107 or 108 if one is missing. */
static int values_of(JNIEnv *env, Parse *p, jobjectArray settings, double *values, Err *e) {
	jclass vs = (*env)->FindClass(env, WRAPPER "VariableSetting"), tv = (*env)->FindClass(env, WRAPPER "TimeValue");
	jmethodID get_name = (*env)->GetMethodID(env, vs, "getName", "()Ljava/lang/String;");
	jmethodID get_values = (*env)->GetMethodID(env, vs, "getTimeValues", "()[L" WRAPPER "TimeValue;");
	jmethodID get_time = (*env)->GetMethodID(env, tv, "getTime", "()I");
	jmethodID get_value = (*env)->GetMethodID(env, tv, "getValue", "()D");
	int n = settings ? (*env)->GetArrayLength(env, settings) : 0;
	for (int k = 0; k < p->nuses; k++) {
		Input *in = &p->inputs[p->uses[k].input];
		int found = 0;
		for (int i = 0; i < n && found < 2; i++) {
			jobject setting = (*env)->GetObjectArrayElement(env, settings, i);
			jstring jname = setting ? (*env)->CallObjectMethod(env, setting, get_name) : NULL;
			char *name = str(env, jname), *key = name ? pp_key(name, strlen(name)) : NULL;
			jobjectArray times = NULL;
			if (key && !strcmp(key, in->key)) {
				found = 1;
				times = (*env)->CallObjectMethod(env, setting, get_values);
			}
			for (int j = 0; times && j < (*env)->GetArrayLength(env, times) && found < 2; j++) {
				jobject time = (*env)->GetObjectArrayElement(env, times, j);
				if (time && (*env)->CallIntMethod(env, time, get_time) == p->uses[k].step) {
					values[k] = (*env)->CallDoubleMethod(env, time, get_value);
					found = 2;
				}
				(*env)->DeleteLocalRef(env, time);
			}
			free(name);
			free(key);
			(*env)->DeleteLocalRef(env, times);
			(*env)->DeleteLocalRef(env, jname);
			(*env)->DeleteLocalRef(env, setting);
		}
		if (found < 2) {
			pp_error_set(e, found ? E_TIME_NOT_IN_VALUATION : E_NOT_IN_VALUATION, (Pos) { 0 },
					found ? "The valuation has no value of %s at time %d." : "%s is not part of the valuation.",
					in->name, p->uses[k].step);
			return 0;
		}
	}
	return 1;
}

JNIEXPORT jint FN(pp_1universe_1property_1compute__JJLep_propertyparser_wrapper_Valuation_2J)(JNIEnv *env, jclass c, jlong u,
		jlong result, jobject valuation, jlong err) {
	Err e = { 0 };
	int ok = 0;
	if (!valuation) {
		pp_error_set(&e, E_NOT_IN_VALUATION, (Pos) { 0 }, "No valuation.");
		fill(err, &e);
		return 0;
	}
	jclass va = (*env)->GetObjectClass(env, valuation);
	jstring text = (*env)->CallObjectMethod(env, valuation, (*env)->GetMethodID(env, va, "getNormalizedExpr", "()Ljava/lang/String;"));
	jobjectArray settings = (*env)->CallObjectMethod(env, valuation,
			(*env)->GetMethodID(env, va, "getVariableSettings", "()[L" WRAPPER "VariableSetting;"));
	char *s = str(env, text);
	Parse *p = pp_parse(PTR(Universe, u), s, NULL);
	double *values = calloc(p->nuses + 1, sizeof(double)), value;
	e = p->err;
	if (p->root && values_of(env, p, settings, values, &e)) {
		ok = pp_evaluate(p, values, &value, &e);
		if (ok && result) {
			*PTR(double, result) = value;
		}
	}
	fill(err, &e);
	pp_parse_free(p);
	free(values);
	free(s);
	return ok;
}

JNIEXPORT jint FN(pp_1universe_1property_1translate_1const_1expr_1to_1double_1result)(JNIEnv *env, jclass c, jlong u,
		jstring text, jlong result) {
	char *s = str(env, text);
	Parse *p = pp_parse(PTR(Universe, u), s, NULL);
	Err e = { 0 };
	double value;
	int ok = p->root && !p->nuses && pp_evaluate(p, NULL, &value, &e);
	if (ok && result) {
		*PTR(double, result) = value;
	}
	pp_parse_free(p);
	free(s);
	return ok;
}

/* ---- handles ---- */

JNIEXPORT jlong FN(pp_1double_1allocate)(JNIEnv *env, jclass c) {
	return HANDLE(calloc(1, sizeof(double)));
}

JNIEXPORT void FN(pp_1double_1free)(JNIEnv *env, jclass c, jlong d) {
	free(PTR(double, d));
}

JNIEXPORT jdouble FN(pp_1double_1get)(JNIEnv *env, jclass c, jlong d) {
	return *PTR(double, d);
}

JNIEXPORT jlong FN(pp_1parseerror_1allocate)(JNIEnv *env, jclass c) {
	return HANDLE(calloc(1, sizeof(Err)));
}

JNIEXPORT void FN(pp_1parseerror_1free)(JNIEnv *env, jclass c, jlong err) {
	free(PTR(Err, err));
}

JNIEXPORT jboolean FN(pp_1parseerror_1exists)(JNIEnv *env, jclass c, jlong err) {
	return PTR(Err, err)->exists;
}

JNIEXPORT jint FN(pp_1parseerror_1get_1x1)(JNIEnv *env, jclass c, jlong err) {
	return PTR(Err, err)->pos.x1;
}

JNIEXPORT jint FN(pp_1parseerror_1get_1y1)(JNIEnv *env, jclass c, jlong err) {
	return PTR(Err, err)->pos.y1;
}

JNIEXPORT jint FN(pp_1parseerror_1get_1x2)(JNIEnv *env, jclass c, jlong err) {
	return PTR(Err, err)->pos.x2;
}

JNIEXPORT jint FN(pp_1parseerror_1get_1y2)(JNIEnv *env, jclass c, jlong err) {
	return PTR(Err, err)->pos.y2;
}

JNIEXPORT jstring FN(pp_1parseerror_1get_1message)(JNIEnv *env, jclass c, jlong err) {
	return jstr(env, PTR(Err, err)->text);
}

JNIEXPORT jint FN(pp_1parseerror_1get_1messageID)(JNIEnv *env, jclass c, jlong err) {
	return PTR(Err, err)->id;
}

/* ---- identifier lists: the list handle keeps the cursor ---- */

JNIEXPORT jlong FN(pp_1variable_1list_1get)(JNIEnv *env, jclass c, jstring text) {
	char *s = str(env, text);
	IdentList *l = pp_identifiers(s ? s : "");
	free(s);
	return HANDLE(l);
}

JNIEXPORT jlong FN(pp_1variable_1list_1first)(JNIEnv *env, jclass c, jlong list) {
	IdentList *l = PTR(IdentList, list);
	l->cursor = 0;
	return l->n ? HANDLE(&l->items[0]) : 0;
}

JNIEXPORT jlong FN(pp_1variable_1list_1next)(JNIEnv *env, jclass c, jlong list) {
	IdentList *l = PTR(IdentList, list);
	return ++l->cursor < l->n ? HANDLE(&l->items[l->cursor]) : 0;
}

JNIEXPORT void FN(pp_1variable_1list_1free)(JNIEnv *env, jclass c, jlong list) {
	pp_identifiers_delete(PTR(IdentList, list));
}

JNIEXPORT jstring FN(pp_1variable_1get_1name)(JNIEnv *env, jclass c, jlong item) {
	return jstr(env, PTR(Ident, item)->name);
}

JNIEXPORT jint FN(pp_1variable_1is_1in_1comment)(JNIEnv *env, jclass c, jlong item) {
	return PTR(Ident, item)->in_comment;
}

/* ---- global switches ---- */

JNIEXPORT void FN(pp_1special_1sup_1event_1functions_1support)(JNIEnv *env, jclass c, jboolean on) {
	pp_sup_support = on;
}

JNIEXPORT void FN(pp_1set_1fcts_1for_1int_1arithmetics)(JNIEnv *env, jclass c, jstring prefix, jstring first) {
	char *p = str(env, prefix), *f = str(env, first);
	free(pp_ovf_prefix);
	free(pp_ovf_first);
	pp_ovf_prefix = blank(p) || blank(f) ? NULL : p;
	pp_ovf_first = pp_ovf_prefix ? f : NULL;
	if (!pp_ovf_prefix) {
		free(p);
		free(f);
	}
}

JNIEXPORT void FN(pp_1reset_1fcts_1for_1int_1arithmetics)(JNIEnv *env, jclass c) {
	free(pp_ovf_prefix);
	free(pp_ovf_first);
	pp_ovf_prefix = pp_ovf_first = NULL;
}

JNIEXPORT void FN(pp_1llp64_1on_1lp64)(JNIEnv *env, jclass c, jboolean on) {
	pp_llp64 = on;
}

JNIEXPORT void FN(pp_1dbz_1allowed_1in_1compute)(JNIEnv *env, jclass c, jboolean allowed) {
	pp_dbz_allowed = allowed;
}

JNIEXPORT void FN(pp_1c99_1mode)(JNIEnv *env, jclass c, jboolean on) {
	pp_c99 = on;
}
