/*
 * Stand-in for the outside native property parser library (not the real library): universe,
 * lexer, parser, types and scaling, translation to C and Python, and computation. See pp_core.h.
 */
#define _GNU_SOURCE
#include "pp_core.h"

#include <limits.h>
#include <locale.h>
#include <math.h>
#include <setjmp.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

int pp_llp64 = 0, pp_c99 = 1, pp_dbz_allowed = 0, pp_sup_support = 0;
int pp_suppressed[E_MAX_ID] = { [E_UNSIGNED_WRAP] = 1, [E_SIGNED_OVERFLOW] = 1 };
char *pp_ovf_prefix = NULL, *pp_ovf_first = NULL;

static const char *KIND_NAME[] = { "unsigned char", "char", "unsigned char", "signed char", "short",
	"unsigned short", "int", "unsigned int", "long", "unsigned long", "long long",
	"unsigned long long", "float", "double", "long double" };
static const int KIND_RANK[] = { 0, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 7, 8 };
static const int KIND_BITS[] = { 1, 8, 8, 8, 16, 16, 32, 32, 64, 64, 64, 64, 0, 0, 0 };
static const int KIND_SIGNED[] = { 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1 };
static const char *SUP_EVENTS[] = { "TRIGGER_START_EVENT", "TRIGGER_END_EVENT", "ACTION_START_EVENT" };
/* Builtin functions; builtin i has the function number -(i + 1). */
static const char *BUILTINS[] = { "abs", "labs", "fabs", "min", "max", "count", "value", "timeSince" };
enum { F_ABS = -1, F_LABS = -2, F_FABS = -3, F_MIN = -4, F_MAX = -5, F_COUNT = -6, F_VALUE = -7, F_TIME_SINCE = -8 };

#define IS_INT(k) ((k) < K_FLOAT)
#define DIGIT(c) ((c) >= '0' && (c) <= '9')
#define PUSH(arr, n, val) do { (arr) = realloc((arr), sizeof(*(arr)) * ((n) + 1)); (arr)[(n)++] = (val); } while (0)

static char *dup(const char *s) {
	return s ? strdup(s) : NULL;
}

/* Numbers are read and written in the C locale, whatever the JVM set. */
static locale_t c_locale(void) {
	static locale_t c;
	if (!c) {
		c = newlocale(LC_ALL_MASK, "C", (locale_t) 0);
	}
	return c;
}

char *pp_key(const char *s, int n) {
	char *key = malloc(n + 1), *o = key;
	if (n > 1 && s[0] == '"' && s[n - 1] == '"') {
		s++;
		n -= 2;
	}
	for (int i = 0; i < n; i++) {
		if (s[i] == '\\' && i + 1 < n) {
			*o++ = s[++i];
		} else if (s[i] != '{' && s[i] != '}') {
			*o++ = s[i];
		}
	}
	*o = 0;
	return key;
}

void pp_error_set(Err *err, int id, Pos pos, const char *fmt, ...) {
	if (err->exists) {
		return;
	}
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(err->text, sizeof err->text, fmt, ap);
	va_end(ap);
	err->exists = 1;
	err->id = id;
	err->pos = pos;
}

/* ---- universe ---- */

Universe *pp_universe_new(void) {
	return calloc(1, sizeof(Universe));
}

void pp_universe_delete(Universe *u) {
	for (int i = 0; i < u->ntypes; i++) {
		free(u->types[i].name);
	}
	for (int i = 0; i < u->nvars; i++) {
		free(u->vars[i].name);
		free(u->vars[i].key);
	}
	for (int c = 0; c < 2; c++) {
		for (int i = 0; i < u->nmacros[c]; i++) {
			free(u->macros[c][i].name);
			free(u->macros[c][i].key);
			free(u->macros[c][i].def);
		}
		free(u->macros[c]);
	}
	pp_functions_clear(u);
	pp_events_clear(u);
	free(u->types);
	free(u->vars);
	free(u);
}

int pp_integer_kind(int is_signed, int bits) {
	if (bits <= 1) {
		return K_BOOL;
	}
	if (bits <= 8) {
		return is_signed ? K_SCHAR : K_UCHAR;
	}
	if (bits <= 16) {
		return is_signed ? K_SHORT : K_USHORT;
	}
	if (bits <= 32) {
		return is_signed ? K_INT : K_UINT;
	}
	return (pp_llp64 ? K_LLONG : K_LONG) + !is_signed;
}

int pp_float_kind(const char *name) {
	return !strcmp(name, "float") ? K_FLOAT : !strcmp(name, "long double") ? K_LDOUBLE : K_DOUBLE;
}

static DataType *find_type(Universe *u, const char *name) {
	for (int i = 0; name && i < u->ntypes; i++) {
		if (!strcmp(u->types[i].name, name)) {
			return &u->types[i];
		}
	}
	return NULL;
}

int pp_datatype_add(Universe *u, const char *name, int kind) {
	if (!name) {
		return 0;
	}
	DataType *t = find_type(u, name);
	if (t) {
		t->kind = kind;
	} else {
		PUSH(u->types, u->ntypes, ((DataType) { strdup(name), kind }));
	}
	return 1;
}

/* The type of a registered type name with its scaling; 0 if the name is unknown. */
static int make_type(Universe *u, const char *name, int fxp, const char *lsb, const char *offset, Type *t) {
	DataType *d = find_type(u, name);
	if (!d) {
		return 0;
	}
	locale_t old = uselocale(c_locale());
	t->kind = d->kind;
	t->fxp = fxp && IS_INT(d->kind);
	t->lsb = lsb ? strtod(lsb, NULL) : 1.0;
	t->offset = offset ? strtod(offset, NULL) : 0.0;
	uselocale(old);
	return 1;
}

int pp_variable_add(Universe *u, const char *name, const char *type, int fxp, const char *lsb, const char *offset) {
	Variable v;
	if (!name || !make_type(u, type, fxp, lsb, offset, &v.type)) {
		return 0;
	}
	v.key = pp_key(name, strlen(name));
	for (int i = 0; i < u->nvars; i++) {
		if (!strcmp(u->vars[i].key, v.key)) {
			u->vars[i].type = v.type;
			free(v.key);
			return 1;
		}
	}
	v.name = strdup(name);
	PUSH(u->vars, u->nvars, v);
	return 1;
}

static Function *find_function(Universe *u, const char *key) {
	for (int i = 0; i < u->nfuncs; i++) {
		if (!strcmp(u->funcs[i].key, key)) {
			return &u->funcs[i];
		}
	}
	return NULL;
}

int pp_function_add(Universe *u, const char *name, const char *code, const char *type, int fxp, const char *lsb, const char *offset) {
	Function f = { 0 };
	if (!name || !code || !make_type(u, type, fxp, lsb, offset, &f.ret)) {
		return 0;
	}
	f.key = pp_key(name, strlen(name));
	Function *old = find_function(u, f.key);
	if (old) {
		free(f.key);
		free(old->code);
		free(old->params);
		old->code = strdup(code);
		old->ret = f.ret;
		old->params = NULL;
		old->nparams = 0;
		return 1;
	}
	f.name = strdup(name);
	f.code = strdup(code);
	PUSH(u->funcs, u->nfuncs, f);
	return 1;
}

int pp_parameter_add(Universe *u, const char *function, const char *type, int fxp, const char *lsb, const char *offset) {
	Type t;
	if (!function) {
		return 0;
	}
	char *key = pp_key(function, strlen(function));
	Function *f = find_function(u, key);
	free(key);
	if (!f || !make_type(u, type, fxp, lsb, offset, &t)) {
		return 0;
	}
	PUSH(f->params, f->nparams, t);
	return 1;
}

void pp_functions_clear(Universe *u) {
	for (int i = 0; i < u->nfuncs; i++) {
		free(u->funcs[i].name);
		free(u->funcs[i].key);
		free(u->funcs[i].code);
		free(u->funcs[i].params);
	}
	free(u->funcs);
	u->funcs = NULL;
	u->nfuncs = 0;
}

void pp_event_set(Universe *u, int n, const char *text, int keyword) {
	if (n < 0) {
		return;
	}
	if (n >= u->nevents) {
		u->events = realloc(u->events, (n + 1) * sizeof(Event));
		memset(u->events + u->nevents, 0, (n + 1 - u->nevents) * sizeof(Event));
		u->nevents = n + 1;
	}
	char **slot = keyword ? &u->events[n].keyword : &u->events[n].variable;
	free(*slot);
	*slot = dup(text);
}

void pp_events_clear(Universe *u) {
	for (int i = 0; i < u->nevents; i++) {
		free(u->events[i].keyword);
		free(u->events[i].variable);
	}
	free(u->events);
	u->events = NULL;
	u->nevents = 0;
}

static Macro *find_macro(Universe *u, int constant, const char *key) {
	for (int i = 0; i < u->nmacros[constant]; i++) {
		if (!strcmp(u->macros[constant][i].key, key)) {
			return &u->macros[constant][i];
		}
	}
	return NULL;
}

void pp_macro_store(Universe *u, int constant, const char *name, const char *def) {
	if (!name) {
		return;
	}
	char *key = pp_key(name, strlen(name));
	Macro *m = find_macro(u, constant, key);
	if (m && def) {
		free(m->def);
		m->def = strdup(def);
		free(key);
	} else if (m) {
		free(m->name);
		free(m->key);
		free(m->def);
		*m = u->macros[constant][--u->nmacros[constant]];
		free(key);
	} else if (def) {
		PUSH(u->macros[constant], u->nmacros[constant], ((Macro) { strdup(name), key, strdup(def) }));
	} else {
		free(key);
	}
}

/* ---- lexer ---- */

enum { T_END, T_NUM, T_IDENT, T_MACRO, T_CONST, T_OP, T_COMMENT, T_OTHER };
typedef struct { int type, s, e; } Tok;

static const char *OPERATORS[] = { "<<", ">>", "<=", ">=", "==", "!=", "&&", "||", "(", ")", ",", "?",
	":", "!", "~", "-", "+", "*", "/", "%", "<", ">", "&", "^", "|" };

/* End of the text quoted by the character at i, with backslash escapes, or -1. */
static int quoted(const char *t, int n, int i) {
	for (int j = i + 1; j < n; j++) {
		if (t[j] == '\\') {
			j++;
		} else if (t[j] == t[i]) {
			return j + 1;
		}
	}
	return -1;
}

/* End of the name at i, or i: a "quoted" name, or word characters (no digit first) and {groups}. */
static int name_end(const char *t, int n, int i) {
	if (i < n && t[i] == '"') {
		int e = quoted(t, n, i);
		return e < 0 ? i : e;
	}
	int j = i;
	while (j < n) {
		unsigned char c = t[j];
		if (c == '{') {
			for (j++; j < n && t[j] != '}'; j += t[j] == '\\' ? 2 : 1) {
			}
			j = j < n ? j + 1 : n;
		} else if (c == '_' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c >= 0x80 || (DIGIT(c) && j > i)) {
			j++;
		} else {
			break;
		}
	}
	return j;
}

static int number_end(const char *t, int n, int i) {
	int e = i, floating = 0;
	if (t[i] == '0' && i + 1 < n && (t[i + 1] == 'x' || t[i + 1] == 'X')) {
		for (e = i + 2; e < n && (DIGIT(t[e]) || ((t[e] | 0x20) >= 'a' && (t[e] | 0x20) <= 'f')); e++) {
		}
	} else {
		while (e < n && DIGIT(t[e])) {
			e++;
		}
		if (e < n && t[e] == '.') {
			for (e++, floating = 1; e < n && DIGIT(t[e]); e++) {
			}
		}
		if (e < n && (t[e] == 'e' || t[e] == 'E')) {
			int x = e + 1;
			if (x < n && (t[x] == '+' || t[x] == '-')) {
				x++;
			}
			if (x < n && DIGIT(t[x])) {
				for (e = x, floating = 1; e < n && DIGIT(t[e]); e++) {
				}
			}
		}
	}
	if (floating) {
		return e < n && t[e] && strchr("fFlL", t[e]) ? e + 1 : e;
	}
	while (e < n && t[e] && strchr("uUlL", t[e])) {
		e++;
	}
	return e;
}

/* Tokens of t[0..n), ending with T_END; comments only when asked for. */
static Tok *lex(const char *t, int n, int comments, int *count) {
	Tok *toks = NULL;
	int m = 0, i = 0;
	for (;;) {
		while (i < n && t[i] && strchr(" \t\f\r\n", t[i])) {
			i++;
		}
		Tok k = { T_END, i, i };
		if (i >= n) {
			PUSH(toks, m, k);
			break;
		}
		if (t[i] == '/' && i + 1 < n && (t[i + 1] == '*' || t[i + 1] == '/')) {
			int e = i + 2;
			if (t[i + 1] == '*') {
				while (e + 1 < n && !(t[e] == '*' && t[e + 1] == '/')) {
					e++;
				}
				e = e + 1 < n ? e + 2 : n;
			} else {
				while (e < n && t[e] != '\n' && t[e] != '\r') {
					e++;
				}
			}
			if (comments) {
				PUSH(toks, m, ((Tok) { T_COMMENT, i, e }));
			}
			i = e;
			continue;
		}
		if (DIGIT(t[i]) || (t[i] == '.' && i + 1 < n && DIGIT(t[i + 1]))) {
			k.type = T_NUM;
			k.e = number_end(t, n, i);
		} else if ((k.e = name_end(t, n, i)) > i) {
			k.type = T_IDENT;
		} else if ((t[i] == '$' || t[i] == '#') && (k.e = name_end(t, n, i + 1)) > i + 1) {
			k.type = t[i] == '$' ? T_MACRO : T_CONST;
		} else if (t[i] == '\'' && (k.e = quoted(t, n, i)) > 0) {
			k.type = T_OTHER;
		} else {
			k.type = T_OTHER;
			k.e = i + 1;
			for (size_t o = 0; o < sizeof OPERATORS / sizeof *OPERATORS; o++) {
				int len = strlen(OPERATORS[o]);
				if (i + len <= n && !strncmp(t + i, OPERATORS[o], len)) {
					k.type = T_OP;
					k.e = i + len;
					break;
				}
			}
		}
		PUSH(toks, m, k);
		i = k.e;
	}
	*count = m;
	return toks;
}

/* Columns count UTF-16 units: every byte that does not continue a (modified) UTF-8 sequence. */
static Pos pos_of(const char *text, int s, int e) {
	Pos p = { 1, 1, 1, 1 };
	int last = e > s ? e - 1 : s;
	while (last > s && ((unsigned char) text[last] & 0xC0) == 0x80) {
		last--;
	}
	for (int i = 0, col = 0, row = 1;; i++) {
		if (i == s) {
			p.x1 = col + 1;
			p.y1 = row;
		}
		if (i == last || !text[i]) {
			p.x2 = col + 1;
			p.y2 = row;
			break;
		}
		if (text[i] == '\n') {
			row++;
			col = 0;
		} else if (((unsigned char) text[i] & 0xC0) != 0x80) {
			col++;
		}
	}
	return p;
}

/* ---- parser ---- */

enum { N_NUM, N_VAR, N_PHYS, N_UNARY, N_BINARY, N_COND, N_CALL };

struct Node {
	int type, kind, fxp;
	double lsb, offset;
	int has_range;
	long double lo, hi;          /* value range of integer kinds */
	char op[3];
	Node *a, *b, *c;
	Node **args;
	int nargs, fn;               /* calls: external function index, or a negative builtin */
	int use;                     /* N_VAR: index into Parse.uses */
	double value;                /* N_NUM */
	unsigned long long ival;
	int is_int, litlen;
	const char *lit;
	const char *text;            /* position for messages */
	int s, e;
};

typedef struct {
	Parse *p;
	const char *text;
	Tok *toks;
	int ntok, i, paren;
	int over, os, oe;            /* position of the outermost identifiable expression being expanded */
	const char *otext;
	const char *stack[64];       /* identifiable expressions being expanded: prefix and key */
	int depth;
	jmp_buf fail;
} Parser;

static void *track(Parse *p, void *mem) {
	PUSH(p->allocs, p->nallocs, mem);
	return mem;
}

/* The key of a name behind a prefix character ('$', '#' or ' '), with that prefix. */
static char *prefixed_key(char prefix, const char *s, int n) {
	char *key = pp_key(s, n), *full = malloc(strlen(key) + 2);
	sprintf(full, "%c%s", prefix, key);
	free(key);
	return full;
}

static Pos where(Parser *P, int ti) {
	if (P->over) {
		return pos_of(P->otext, P->os, P->oe);
	}
	if (ti < 0) {
		return pos_of(P->text, 0, strlen(P->text));
	}
	return pos_of(P->text, P->toks[ti].s, P->toks[ti].e);
}

/* Reports the first error at token ti (-1: the whole text) and ends the parse. */
static void fail(Parser *P, int ti, int id, const char *fmt, ...) __attribute__((noreturn, format(printf, 4, 5)));
static void fail(Parser *P, int ti, int id, const char *fmt, ...) {
	char text[256];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(text, sizeof text, fmt, ap);
	va_end(ap);
	pp_error_set(&P->p->err, id, where(P, ti), "%s", text);
	longjmp(P->fail, 1);
}

#define TOK_TEXT(P, ti) (P)->toks[ti].e - (P)->toks[ti].s, (P)->text + (P)->toks[ti].s

static int is_op(Parser *P, const char *op) {
	Tok *t = &P->toks[P->i];
	return t->type == T_OP && (int) strlen(op) == t->e - t->s && !strncmp(P->text + t->s, op, t->e - t->s);
}

static Node *node(Parser *P, int type, int ti) {
	Node *n = track(P->p, calloc(1, sizeof(Node)));
	n->type = type;
	n->text = P->over ? P->otext : P->text;
	n->s = P->over ? P->os : P->toks[ti].s;
	n->e = P->over ? P->oe : P->toks[ti].e;
	return n;
}

static long double kind_min(int k) {
	return KIND_SIGNED[k] ? -ldexpl(1, KIND_BITS[k] - 1) : 0;
}

static long double kind_max(int k) {
	return ldexpl(1, KIND_BITS[k] - KIND_SIGNED[k]) - 1;
}

/* Sets the range of an integer node; a range its kind cannot hold becomes the kind's full range. */
static void set_range(Node *n, long double lo, long double hi) {
	n->has_range = IS_INT(n->kind);
	if (n->has_range && (lo < kind_min(n->kind) || hi > kind_max(n->kind))) {
		lo = kind_min(n->kind);
		hi = kind_max(n->kind);
	}
	n->lo = lo;
	n->hi = hi;
}

/* The range of x converted to kind k. */
static void range_in(Node *x, int k, long double *lo, long double *hi) {
	int fits = x->has_range && x->lo >= kind_min(k) && x->hi <= kind_max(k);
	*lo = fits ? x->lo : kind_min(k);
	*hi = fits ? x->hi : kind_max(k);
}

static int promote(int k) {
	return k < K_INT ? K_INT : k;
}

/* C's usual arithmetic conversions. */
static int usual(int a, int b) {
	if (!IS_INT(a) || !IS_INT(b)) {
		return a > b ? a : b;
	}
	a = promote(a);
	b = promote(b);
	if (a == b) {
		return a;
	}
	if (KIND_SIGNED[a] == KIND_SIGNED[b]) {
		return KIND_RANK[a] > KIND_RANK[b] ? a : b;
	}
	int s = KIND_SIGNED[a] ? a : b, u = KIND_SIGNED[a] ? b : a;
	if (KIND_RANK[u] >= KIND_RANK[s]) {
		return u;
	}
	return KIND_BITS[s] > KIND_BITS[u] ? s : s + 1;
}

/* A fixed-point operand as its physical value. */
static Node *phys(Parser *P, Node *x) {
	if (!x->fxp) {
		return x;
	}
	Node *n = track(P->p, calloc(1, sizeof(Node)));
	*n = (Node) { .type = N_PHYS, .kind = K_DOUBLE, .a = x, .text = x->text, .s = x->s, .e = x->e };
	return n;
}

static void set_type(Node *n, Type t) {
	n->kind = t.kind;
	n->fxp = t.fxp;
	n->lsb = t.lsb;
	n->offset = t.offset;
	set_range(n, -HUGE_VALL, HUGE_VALL);
}

static void warn(Parser *P, Node *n, int id) {
	Msg *m = calloc(1, sizeof *m), **tail = &P->p->warnings;
	m->id = id;
	m->severity = 1;
	m->pos = pos_of(n->text, n->s, n->e);
	if (asprintf(&m->text, "Possible %s at operator '%s'.", id == E_SIGNED_OVERFLOW ? "signed integer overflow"
			: "unsigned integer wrap-around", n->op) < 0) {
		m->text = NULL;
	}
	while (*tail) {
		tail = &(*tail)->next;
	}
	*tail = m;
}

/* The smallest and the largest of four values. */
static void corners(const long double v[4], long double *lo, long double *hi) {
	*lo = fminl(fminl(v[0], v[1]), fminl(v[2], v[3]));
	*hi = fmaxl(fmaxl(v[0], v[1]), fmaxl(v[2], v[3]));
}

/* Whether w is one of the words of the space-separated list. */
static int word_in(const char *list, const char *w) {
	size_t n = strlen(w);
	for (const char *p = list; (p = strstr(p, w)); p += n) {
		if ((p == list || p[-1] == ' ') && (p[n] == ' ' || !p[n])) {
			return 1;
		}
	}
	return 0;
}

static Node *binary(Parser *P, int ti, Node *l, Node *r) {
	Node *n = node(P, N_BINARY, ti);
	snprintf(n->op, sizeof n->op, "%.*s", TOK_TEXT(P, ti));
	const char *op = n->op;
	if ((!strcmp(op, "+") || !strcmp(op, "-")) && l->fxp && r->fxp && l->lsb == r->lsb) {
		/* a sum or difference of fixed-point operands with the same lsb stays fixed point */
		n->fxp = 1;
		n->lsb = l->lsb;
		n->offset = op[0] == '+' ? l->offset + r->offset : l->offset - r->offset;
	} else {
		l = phys(P, l);
		r = phys(P, r);
	}
	n->a = l;
	n->b = r;
	if (word_in("< > <= >= == != && ||", op)) {
		n->kind = K_BOOL;
		set_range(n, 0, 1);
	} else if (word_in("<< >>", op)) {
		n->kind = promote(l->kind);
		set_range(n, -HUGE_VALL, HUGE_VALL);
	} else {
		n->kind = usual(l->kind, r->kind);
		long double a, b, c, d, lo = -HUGE_VALL, hi = HUGE_VALL;
		range_in(l, n->kind, &a, &b);
		range_in(r, n->kind, &c, &d);
		if (IS_INT(n->kind) && word_in("+ - *", op)) {
			if (op[0] == '+') {
				lo = a + c;
				hi = b + d;
			} else if (op[0] == '-') {
				lo = a - d;
				hi = b - c;
			} else {
				corners((long double[]) { a * c, a * d, b * c, b * d }, &lo, &hi);
			}
			if (lo < kind_min(n->kind) || hi > kind_max(n->kind)) {
				warn(P, n, KIND_SIGNED[n->kind] ? E_SIGNED_OVERFLOW : E_UNSIGNED_WRAP);
			}
		} else if (IS_INT(n->kind) && op[0] == '/' && (c > 0 || d < 0)) {
			corners((long double[]) { truncl(a / c), truncl(a / d), truncl(b / c), truncl(b / d) }, &lo, &hi);
		}
		set_range(n, lo, hi);
	}
	return n;
}

static Node *number(Parser *P, int ti) {
	Node *n = node(P, N_NUM, ti);
	char text[80], *end;
	n->lit = P->text + P->toks[ti].s;
	n->litlen = P->toks[ti].e - P->toks[ti].s;
	snprintf(text, sizeof text, "%.*s", n->litlen, n->lit);
	int hex = text[0] == '0' && (text[1] == 'x' || text[1] == 'X');
	if (!hex && strpbrk(text, ".eE")) {
		char last = text[strlen(text) - 1];
		n->value = strtod(text, NULL);
		n->kind = (last | 0x20) == 'f' ? K_FLOAT : (last | 0x20) == 'l' ? K_LDOUBLE : K_DOUBLE;
		return n;
	}
	unsigned long long v = strtoull(text, &end, 0);
	if (strspn(end, "uUlL") != strlen(end)) {
		fail(P, ti, E_PARSE, "Invalid integer literal %s.", text);
	}
	int is_unsigned = strpbrk(end, "uU") != NULL, longs = strlen(end) - is_unsigned;
	if (longs == 1) {
		n->kind = (pp_llp64 ? K_LLONG : K_LONG) + (is_unsigned || v > LLONG_MAX);
	} else if (longs == 0 && !is_unsigned && v <= INT_MAX) {
		n->kind = K_INT;
	} else if (longs == 0 && (is_unsigned || text[0] == '0') && v <= UINT_MAX) {
		n->kind = K_UINT;
	} else if (!pp_c99) {
		fail(P, ti, E_LONG_LONG_LITERAL, "The integer literal %s needs the type long long, which C90 does not have.", text);
	} else {
		n->kind = K_LLONG + (is_unsigned || v > LLONG_MAX);
	}
	n->is_int = 1;
	n->ival = v;
	n->value = (double) v;
	set_range(n, v, v);
	return n;
}

static int use_input(Parser *P, Input in, int step) {
	Parse *p = P->p;
	int k;
	for (k = 0; k < p->ninputs && strcmp(p->inputs[k].key, in.key); k++) {
	}
	if (k == p->ninputs) {
		PUSH(p->inputs, p->ninputs, in);
	}
	for (int i = 0; i < p->nuses; i++) {
		if (p->uses[i].input == k && p->uses[i].step == step) {
			return i;
		}
	}
	PUSH(p->uses, p->nuses, ((Use) { k, step }));
	return p->nuses - 1;
}

/* Finds the input that the identifier at token ti names: a variable or an event. */
static int lookup(Parser *P, int ti, Input *in) {
	Universe *u = P->p->u;
	char *key = track(P->p, pp_key(P->text + P->toks[ti].s, P->toks[ti].e - P->toks[ti].s));
	Type boolean = { K_BOOL, 0, 1.0, 0.0 };
	for (int i = 0; i < u->nvars; i++) {
		if (!strcmp(u->vars[i].key, key)) {
			*in = (Input) { u->vars[i].name, u->vars[i].key, u->vars[i].type };
			return 1;
		}
	}
	for (int i = 0; i < u->nevents; i++) {
		Event *ev = &u->events[i];
		if (ev->keyword && !strcmp(track(P->p, pp_key(ev->keyword, strlen(ev->keyword))), key)) {
			const char *name = ev->variable ? ev->variable : ev->keyword;
			*in = (Input) { name, track(P->p, pp_key(name, strlen(name))), boolean };
			return 1;
		}
	}
	for (int i = 0; pp_sup_support && i < 3; i++) {
		if (!strcmp(SUP_EVENTS[i], key)) {
			*in = (Input) { SUP_EVENTS[i], SUP_EVENTS[i], boolean };
			return 1;
		}
	}
	return 0;
}

static Node *var_node(Parser *P, int ti, Input in, int step) {
	Node *n = node(P, N_VAR, ti);
	n->use = use_input(P, in, step);
	set_type(n, in.type);
	return n;
}

static Node *cond(Parser *P);

static void expect_close(Parser *P, int open) {
	if (is_op(P, ")")) {
		P->i++;
	} else if (P->toks[P->i].type == T_END) {
		fail(P, open, E_LEFT_PAR, "Unmatched left parenthesis.");
	} else {
		fail(P, P->i, E_PARSE, "Syntax error at '%.*s'.", TOK_TEXT(P, P->i));
	}
}

/* last(x) and last(x, n): the value of variable x one or n steps ago. */
static Node *last_call(Parser *P, int ti) {
	Input in;
	int step = 1, x = P->i = ti + 2;
	if (P->toks[x].type != T_IDENT) {
		fail(P, ti, E_FCT_LAST, "last expects a variable and an optional constant number of steps.");
	}
	if (!lookup(P, x, &in)) {
		fail(P, x, E_UNKNOWN_IDENTIFIER, "Unknown identifier '%.*s'.", TOK_TEXT(P, x));
	}
	P->i++;
	if (is_op(P, ",")) {
		Tok *t = &P->toks[++P->i];
		char *end;
		step = t->type == T_NUM ? (int) strtol(P->text + t->s, &end, 10) : -1;
		if (t->type != T_NUM || end != P->text + t->e) {
			fail(P, ti, E_FCT_LAST, "last expects a variable and an optional constant number of steps.");
		}
		P->i++;
	}
	expect_close(P, ti + 1);
	return var_node(P, ti, in, step);
}

static Node *call(Parser *P, int ti) {
	Universe *u = P->p->u;
	char *key = track(P->p, pp_key(P->text + P->toks[ti].s, P->toks[ti].e - P->toks[ti].s));
	if (!strcmp(key, "last")) {
		return last_call(P, ti);
	}
	Node *n = node(P, N_CALL, ti);
	for (int i = 0; i < (int) (sizeof BUILTINS / sizeof *BUILTINS); i++) {
		n->fn = strcmp(BUILTINS[i], key) ? n->fn : -(i + 1);
	}
	Function *f = n->fn ? NULL : find_function(u, key);
	if (!n->fn && !f) {
		fail(P, ti, E_NOT_A_FUNCTION, "'%s' is not a function.", key);
	}
	if (n->fn <= F_COUNT && !pp_sup_support) {
		fail(P, ti, n->fn == F_COUNT ? E_FCT_COUNT : n->fn == F_VALUE ? E_FCT_VALUE : E_FCT_TIME_SINCE,
				"The function %s is not supported here.", key);
	}
	int slot = P->p->nallocs;
	track(P->p, NULL);
	P->i = ti + 2;
	P->paren++;
	if (!is_op(P, ")")) {
		do {
			Node *arg = cond(P);
			PUSH(n->args, n->nargs, arg);
			P->p->allocs[slot] = n->args;
		} while (is_op(P, ",") && ++P->i);
	}
	expect_close(P, ti + 1);
	P->paren--;
	int want = f ? f->nparams : n->fn <= F_COUNT ? 1 : -1;
	if (n->fn >= F_FABS && n->fn <= F_ABS && n->nargs != 1) {
		fail(P, ti, E_ARGUMENT_ABS, "%s expects one argument.", key);
	} else if ((n->fn == F_MIN || n->fn == F_MAX) && n->nargs < 2) {
		fail(P, ti, E_MIN_MAX_TOO_FEW, "%s expects at least two arguments.", key);
	} else if (want >= 0 && n->nargs != want) {
		fail(P, ti, n->nargs < want ? E_TOO_FEW_ARGUMENTS : E_TOO_MANY_ARGUMENTS,
				"%s expects %d argument(s), not %d.", key, want, n->nargs);
	}
	for (int i = 0; i < n->nargs; i++) {
		n->args[i] = phys(P, n->args[i]);
	}
	if (f) {
		n->fn = f - u->funcs;
		set_type(n, f->ret);
		P->p->not_computable = 1;
		return n;
	}
	switch (n->fn) {
	case F_ABS: n->kind = K_INT; break;
	case F_LABS: n->kind = pp_llp64 ? K_LLONG : K_LONG; break;
	case F_MIN:
	case F_MAX:
		for (int i = 0; i < n->nargs; i++) {
			n->kind = i ? usual(n->kind, n->args[i]->kind) : n->args[0]->kind;
		}
		break;
	case F_COUNT: n->kind = K_INT; break;
	case F_VALUE: n->kind = n->args[0]->kind; break;
	default: n->kind = K_DOUBLE;
	}
	P->p->not_computable |= n->fn <= F_COUNT;
	set_range(n, -HUGE_VALL, HUGE_VALL);
	return n;
}

static Node *parse_all(Parser *P);

/* $name and #name: the stored definition, parsed in place. */
static Node *expand(Parser *P, int ti) {
	int constant = P->toks[ti].type == T_CONST;
	Tok *t = &P->toks[ti];
	char *key = track(P->p, prefixed_key(P->text[t->s], P->text + t->s + 1, t->e - t->s - 1));
	Macro *m = find_macro(P->p->u, constant, key + 1);
	if (!m) {
		fail(P, ti, constant ? E_UNKNOWN_CONSTANT : E_UNKNOWN_MACRO, "Unknown identifiable %s '%.*s'.",
				constant ? "constant" : "expression", TOK_TEXT(P, ti));
	}
	for (int i = 0; i < P->depth; i++) {
		if (!strcmp(P->stack[i], key) || P->depth == 64) {
			fail(P, ti, E_RECURSIVE_MACRO, "The identifiable %s '%.*s' refers to itself.",
					constant ? "constant" : "expression", TOK_TEXT(P, ti));
		}
	}
	Parser saved = *P;
	P->stack[P->depth++] = key;
	if (!P->over) {
		P->over = 1;
		P->otext = P->text;
		P->os = P->toks[ti].s;
		P->oe = P->toks[ti].e;
	}
	P->text = m->def;
	P->toks = track(P->p, lex(m->def, strlen(m->def), 0, &P->ntok));
	P->i = P->paren = 0;
	Node *n = parse_all(P);
	P->text = saved.text;
	P->toks = saved.toks;
	P->ntok = saved.ntok;
	P->i = saved.i;
	P->paren = saved.paren;
	P->over = saved.over;
	P->depth--;
	return n;
}

static Node *primary(Parser *P) {
	int ti = P->i;
	Tok *t = &P->toks[ti];
	Input in;
	switch (t->type) {
	case T_NUM:
		P->i++;
		return number(P, ti);
	case T_IDENT:
		if (t[1].type == T_OP && P->text[t[1].s] == '(' && t[1].e - t[1].s == 1) {
			return call(P, ti);
		}
		if (!lookup(P, ti, &in)) {
			fail(P, ti, E_UNKNOWN_IDENTIFIER, "Unknown identifier '%.*s'.", TOK_TEXT(P, ti));
		}
		P->i++;
		return var_node(P, ti, in, 0);
	case T_MACRO:
	case T_CONST:
		P->i++;
		return expand(P, ti);
	case T_END:
		fail(P, ti - 1, E_PARSE, "Unexpected end of the expression.");
	}
	if (is_op(P, "(")) {
		P->i++;
		P->paren++;
		Node *n = cond(P);
		expect_close(P, ti);
		P->paren--;
		return n;
	}
	if (is_op(P, ")") && !P->paren) {
		fail(P, ti, E_RIGHT_PAR, "Unmatched right parenthesis.");
	}
	fail(P, ti, E_PARSE, "Syntax error at '%.*s'.", TOK_TEXT(P, ti));
}

static Node *unary(Parser *P) {
	int ti = P->i;
	if (P->toks[ti].type != T_OP || P->toks[ti].e - P->toks[ti].s != 1 || !strchr("!~-+", P->text[P->toks[ti].s])) {
		return primary(P);
	}
	P->i++;
	Node *n = node(P, N_UNARY, ti), *x = phys(P, unary(P));
	long double lo, hi;
	n->op[0] = P->text[P->toks[ti].s];
	n->a = x;
	n->kind = n->op[0] == '!' ? K_BOOL : promote(x->kind);
	range_in(x, n->kind, &lo, &hi);
	if (n->op[0] == '!') {
		set_range(n, 0, 1);
	} else if (n->op[0] == '-') {
		set_range(n, -hi, -lo);
	} else {
		set_range(n, n->op[0] == '+' ? lo : -HUGE_VALL, n->op[0] == '+' ? hi : HUGE_VALL);
	}
	return n;
}

static int precedence(Parser *P) {
	static const char *LEVELS[] = { "||", "&&", "|", "^", "&", "== !=", "< > <= >=", "<< >>", "+ -", "* / %" };
	char op[3];
	if (P->toks[P->i].type != T_OP) {
		return 0;
	}
	snprintf(op, sizeof op, "%.*s", TOK_TEXT(P, P->i));
	for (int l = 0; l < 10; l++) {
		if (word_in(LEVELS[l], op)) {
			return l + 1;
		}
	}
	return 0;
}

static Node *binary_expr(Parser *P, int min) {
	Node *l = unary(P);
	for (int prec; (prec = precedence(P)) >= min;) {
		int ti = P->i++;
		l = binary(P, ti, l, binary_expr(P, prec + 1));
	}
	return l;
}

static Node *cond(Parser *P) {
	Node *c = binary_expr(P, 1);
	if (!is_op(P, "?")) {
		return c;
	}
	int q = P->i++;
	Node *a = cond(P);
	if (!is_op(P, ":")) {
		int at = P->toks[P->i].type == T_END ? P->i - 1 : P->i;
		fail(P, at, E_PARSE, "Syntax error at '%.*s': ':' expected.", TOK_TEXT(P, at));
	}
	P->i++;
	Node *b = cond(P), *n = node(P, N_COND, q);
	long double lo1, hi1, lo2, hi2;
	n->a = phys(P, c);
	n->b = a = phys(P, a);
	n->c = b = phys(P, b);
	n->kind = usual(a->kind, b->kind);
	range_in(a, n->kind, &lo1, &hi1);
	range_in(b, n->kind, &lo2, &hi2);
	set_range(n, fminl(lo1, lo2), fmaxl(hi1, hi2));
	return n;
}

static Node *parse_all(Parser *P) {
	if (P->toks[0].type == T_END) {
		fail(P, -1, E_EMPTY, "Empty expression.");
	}
	Node *n = cond(P);
	if (P->toks[P->i].type != T_END) {
		if (is_op(P, ")")) {
			fail(P, P->i, E_RIGHT_PAR, "Unmatched right parenthesis.");
		}
		fail(P, P->i, E_PARSE, "Syntax error at '%.*s'.", TOK_TEXT(P, P->i));
	}
	return n;
}

Parse *pp_parse(Universe *u, const char *text, const char *macro) {
	Parse *p = calloc(1, sizeof *p);
	Parser *P = track(p, calloc(1, sizeof *P));
	p->u = u;
	P->p = p;
	P->text = text ? text : "";
	P->toks = track(p, lex(P->text, strlen(P->text), 0, &P->ntok));
	if (macro) {
		P->stack[P->depth++] = track(p, prefixed_key('$', macro, strlen(macro)));
	}
	locale_t old = uselocale(c_locale());
	if (!setjmp(P->fail)) {
		p->root = parse_all(P);
	}
	uselocale(old);
	return p;
}

void pp_parse_free(Parse *p) {
	for (int i = 0; i < p->nallocs; i++) {
		free(p->allocs[i]);
	}
	for (Msg *m = p->warnings, *next; m; m = next) {
		next = m->next;
		free(m->text);
		free(m);
	}
	free(p->allocs);
	free(p->inputs);
	free(p->uses);
	free(p);
}

/* ---- translation ---- */

typedef struct { char *s; size_t n; } Buf;

static void put(Buf *b, const char *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	int len = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	b->s = realloc(b->s, b->n + len + 1);
	va_start(ap, fmt);
	vsnprintf(b->s + b->n, len + 1, fmt, ap);
	va_end(ap);
	b->n += len;
}

/* A parameter: the input's name made a valid C and Python name, and _last<n> for n steps ago. */
static void put_param(Buf *b, Parse *p, int use) {
	const char *k = p->inputs[p->uses[use].input].key;
	put(b, DIGIT(k[0]) || !k[0] ? "_" : "");
	for (; *k; k++) {
		unsigned char c = *k;
		put(b, "%c", c == '_' || DIGIT(c) || ((c | 0x20) >= 'a' && (c | 0x20) <= 'z') ? c : '_');
	}
	if (p->uses[use].step) {
		put(b, "_last%d", p->uses[use].step);
	}
}

static void emit(Buf *b, Parse *p, Node *n, int py);

static void emit_minmax(Buf *b, Parse *p, Node *n, int k) {
	if (!k) {
		emit(b, p, n->args[0], 0);
		return;
	}
	put(b, "(");
	emit_minmax(b, p, n, k - 1);
	put(b, n->fn == F_MIN ? " < " : " > ");
	emit(b, p, n->args[k], 0);
	put(b, " ? ");
	emit_minmax(b, p, n, k - 1);
	put(b, " : ");
	emit(b, p, n->args[k], 0);
	put(b, ")");
}

static void emit_binary(Buf *b, Parse *p, Node *n, int py) {
	const char *op = n->op;
	if (!py && pp_ovf_prefix && IS_INT(n->kind) && word_in("+ - *", op)) {
		put(b, "%s%s(%s, ", pp_ovf_prefix, op[0] == '+' ? "add" : op[0] == '-' ? "sub" : "mul", pp_ovf_first);
		emit(b, p, n->a, py);
		put(b, ", ");
		emit(b, p, n->b, py);
		put(b, ")");
	} else if (py && word_in("&& ||", op)) {
		put(b, "(bool(");
		emit(b, p, n->a, py);
		put(b, op[0] == '&' ? ") and bool(" : ") or bool(");
		emit(b, p, n->b, py);
		put(b, "))");
	} else if (py && IS_INT(n->kind) && word_in("/ %", op)) {
		/* C integer division truncates toward zero */
		put(b, op[0] == '/' ? "int(" : "(");
		emit(b, p, n->a, py);
		if (op[0] == '%') {
			put(b, " - ");
			emit(b, p, n->b, py);
			put(b, " * int(");
			emit(b, p, n->a, py);
		}
		put(b, " / ");
		emit(b, p, n->b, py);
		put(b, op[0] == '/' ? ")" : "))");
	} else {
		put(b, "(");
		emit(b, p, n->a, py);
		put(b, " %s ", op);
		emit(b, p, n->b, py);
		put(b, ")");
	}
}

static void emit(Buf *b, Parse *p, Node *n, int py) {
	switch (n->type) {
	case N_NUM:
		if (!py) {
			put(b, "%.*s", n->litlen, n->lit);
		} else if (n->is_int) {
			put(b, "%llu", n->ival);
		} else {
			char num[40];
			snprintf(num, sizeof num, "%.17g", n->value);
			put(b, strpbrk(num, ".en") ? "%s" : "%s.0", num);
		}
		break;
	case N_VAR:
		put_param(b, p, n->use);
		break;
	case N_PHYS:
		put(b, py ? "(" : "((double)");
		emit(b, p, n->a, py);
		put(b, " * %.17g + %.17g)", n->a->lsb, n->a->offset);
		break;
	case N_UNARY:
		put(b, py && n->op[0] == '!' ? "(not " : "(%c", n->op[0]);
		emit(b, p, n->a, py);
		put(b, ")");
		break;
	case N_BINARY:
		emit_binary(b, p, n, py);
		break;
	case N_COND:
		put(b, "(");
		emit(b, p, py ? n->b : n->a, py);
		put(b, py ? " if " : " ? ");
		emit(b, p, py ? n->a : n->b, py);
		put(b, py ? " else " : " : ");
		emit(b, p, n->c, py);
		put(b, ")");
		break;
	default:
		if (!py && (n->fn == F_MIN || n->fn == F_MAX)) {
			emit_minmax(b, p, n, n->nargs - 1);
			break;
		}
		put(b, "%s(", n->fn >= 0 ? p->u->funcs[n->fn].code : py && n->fn == F_FABS ? "abs" : BUILTINS[-n->fn - 1]);
		for (int i = 0; i < n->nargs; i++) {
			/* abs and labs take an integer */
			int to_int = py && (n->fn == F_ABS || n->fn == F_LABS) && !IS_INT(n->args[i]->kind);
			put(b, i ? ", " : "");
			put(b, to_int ? "int(" : "");
			emit(b, p, n->args[i], py);
			put(b, to_int ? ")" : "");
		}
		put(b, ")");
	}
}

char *pp_code(Parse *p, const char *name, int py) {
	Buf b = { 0 };
	locale_t old = uselocale(c_locale());
	if (py) {
		put(&b, "def %s(", name);
	} else {
		put(&b, "static %s %s(", KIND_NAME[p->root->kind], name);
	}
	for (int i = 0; i < p->nuses; i++) {
		put(&b, i ? ", " : "");
		if (!py) {
			put(&b, "%s ", KIND_NAME[p->inputs[p->uses[i].input].type.kind]);
		}
		put_param(&b, p, i);
	}
	put(&b, py ? "):\n    return " : "){ return ");
	emit(&b, p, p->root, py);
	put(&b, py ? "" : "; }");
	uselocale(old);
	return b.s;
}

static Msg *message(int id, int severity, const char *text, Pos pos) {
	Msg *m = calloc(1, sizeof *m);
	*m = (Msg) { id, severity, strdup(text ? text : ""), pos, NULL };
	return m;
}

Translation *pp_translate(Universe *u, const char *text, const char *name, int py, const char *macro) {
	Translation *t = calloc(1, sizeof *t);
	Parse *p = pp_parse(u, text, macro);
	Msg **tail = &t->msgs;
	if (p->err.exists) {
		*tail = message(p->err.id, 0, p->err.text, p->err.pos);
		tail = &(*tail)->next;
	}
	for (Msg *w = p->warnings; w; w = w->next) {
		if (!pp_suppressed[w->id]) {
			*tail = message(w->id, 1, w->text, w->pos);
			tail = &(*tail)->next;
		}
	}
	if (p->root) {
		t->code = pp_code(p, name ? name : "", py);
		t->kind = p->root->kind;
		t->fxp = p->root->fxp;
		t->factor = frexp(p->root->lsb, &t->exponent);
		t->offset = p->root->offset;
	}
	pp_parse_free(p);
	return t;
}

void pp_translation_delete(Translation *t) {
	for (Msg *m = t->msgs, *next; m; m = next) {
		next = m->next;
		free(m->text);
		free(m);
	}
	free(t->code);
	free(t);
}

char *pp_expand(Universe *u, const char *text) {
	Buf b = { 0 };
	int n, last = 0;
	Tok *toks = lex(text, strlen(text), 0, &n);
	put(&b, "");
	for (int i = 0; i < n; i++) {
		Tok *t = &toks[i];
		if (t->type != T_MACRO && t->type != T_CONST) {
			continue;
		}
		char *key = pp_key(text + t->s + 1, t->e - t->s - 1);
		Macro *m = find_macro(u, t->type == T_CONST, key);
		free(key);
		if (m) {
			char *def = pp_expand(u, m->def);
			put(&b, "%.*s(%s)", t->s - last, text + last, def);
			free(def);
			last = t->e;
		}
	}
	put(&b, "%s", text + last);
	free(toks);
	return b.s;
}

/* ---- computation ---- */

typedef struct { const double *values; Err *err; int dbz; } Eval;

static double eval(Eval *E, Node *n) {
	double l, r;
	switch (n->type) {
	case N_NUM:
		return n->value;
	case N_VAR:
		return E->values[n->use];
	case N_PHYS:
		return eval(E, n->a);
	case N_UNARY:
		l = eval(E, n->a);
		return n->op[0] == '!' ? !l : n->op[0] == '-' ? -l : n->op[0] == '~' ? (double) ~(long long) l : l;
	case N_COND:
		return eval(E, n->a) ? eval(E, n->b) : eval(E, n->c);
	case N_CALL:
		l = eval(E, n->args[0]);
		if (n->fn == F_ABS || n->fn == F_LABS || n->fn == F_FABS) {
			return fabs(n->fn == F_FABS ? l : trunc(l));
		}
		for (int i = 1; i < n->nargs; i++) {
			r = eval(E, n->args[i]);
			l = (n->fn == F_MIN ? r < l : r > l) ? r : l;
		}
		return l;
	}
	const char *op = n->op;
	l = eval(E, n->a);
	if (word_in("&& ||", op)) {
		return op[0] == '&' ? l && eval(E, n->b) : l || eval(E, n->b);
	}
	r = eval(E, n->b);
	if (word_in("/ %", op) && r == 0) {
		pp_error_set(E->err, op[0] == '/' ? E_DIVISION_BY_ZERO : E_MOD_BY_ZERO, pos_of(n->text, n->s, n->e),
				op[0] == '/' ? "Division by zero." : "Modulo by zero.");
		E->dbz = 1;
	}
	switch (op[0] | op[1] << 8) {
	case '+': return l + r;
	case '-': return l - r;
	case '*': return l * r;
	case '/': return IS_INT(n->kind) && r != 0 ? trunc(l / r) : l / r;
	case '%': return fmod(l, r);
	case '&': return (double) ((long long) l & (long long) r);
	case '|': return (double) ((long long) l | (long long) r);
	case '^': return (double) ((long long) l ^ (long long) r);
	case '<' | '<' << 8: return ldexp(l, (int) r);
	case '>' | '>' << 8: return floor(ldexp(l, -(int) r));
	case '<': return l < r;
	case '>': return l > r;
	case '<' | '=' << 8: return l <= r;
	case '>' | '=' << 8: return l >= r;
	case '=' | '=' << 8: return l == r;
	default: return l != r;
	}
}

int pp_evaluate(Parse *p, const double *values, double *result, Err *err) {
	if (p->not_computable) {
		pp_error_set(err, E_PARSE, pos_of(p->root->text, p->root->s, p->root->e),
				"The expression calls functions that cannot be computed.");
		return 0;
	}
	Eval E = { values, err, 0 };
	double value = eval(&E, p->root);
	if (E.dbz && !pp_dbz_allowed) {
		return 0;
	}
	*result = value;
	return 1;
}

/* ---- identifier lists ---- */

static void collect(IdentList *l, const char *text, int n, int in_comment) {
	int m;
	Tok *t = lex(text, n, 1, &m);
	for (int i = 0; i < m; i++) {
		if (t[i].type == T_COMMENT) {
			int s = t[i].s + 2, e = t[i].e;
			if (text[t[i].s + 1] == '*' && e - s >= 2 && !strncmp(text + e - 2, "*/", 2)) {
				e -= 2;
			}
			collect(l, text + s, e - s, 1);
		} else if (t[i].type == T_IDENT || t[i].type == T_MACRO || t[i].type == T_CONST) {
			int j = i + 1, pre = t[i].type != T_IDENT;
			while (t[j].type == T_COMMENT) {
				j++;
			}
			if (t[j].type == T_OP && text[t[j].s] == '(') {
				continue;
			}
			char *full = prefixed_key(pre ? text[t[i].s] : ' ', text + t[i].s + pre, t[i].e - t[i].s - pre);
			int known = 0;
			for (int k = 0; k < l->n; k++) {
				known |= l->items[k].in_comment == in_comment && !strcmp(l->items[k].key, full);
			}
			if (known) {
				free(full);
			} else {
				PUSH(l->items, l->n, ((Ident) { strndup(text + t[i].s, t[i].e - t[i].s), full, in_comment }));
			}
		}
	}
	free(t);
}

IdentList *pp_identifiers(const char *text) {
	IdentList *l = calloc(1, sizeof *l);
	collect(l, text, strlen(text), 0);
	return l;
}

void pp_identifiers_delete(IdentList *l) {
	for (int i = 0; i < l->n; i++) {
		free(l->items[i].name);
		free(l->items[i].key);
	}
	free(l->items);
	free(l);
}
