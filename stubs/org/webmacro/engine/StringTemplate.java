/*
 * Stand-in for the WebMacro template engine (org.webmacro), which no registry serves:
 * a template held in a string. It evaluates what the project's templates (query text,
 * config file templates, report filters) use:
 *   $name  $name.property  $name.method(args)  $(name...)  ${name...}  \$ for a literal $
 *   #if (cond) ... #elseif (cond) ... #else ... #end      (or with { } blocks)
 *   #foreach $item in $list ... #end                       (or with a { } block)
 *   #set $name = expr
 * Conditions take == != < > <= >= && || ! ( ), $references, "strings", 'strings',
 * numbers, true, false, null. A reference the context cannot resolve is left as written
 * ("##" placeholders are plain text here, the callers replace them themselves).
 */
package org.webmacro.engine;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.webmacro.Broker;
import org.webmacro.Context;
import org.webmacro.Template;

/**
 * Parses the source into a tree of text, references and directives, then renders that tree against
 * the context on each evaluation; unlike WebMacro, where "##" starts a comment running to the line
 * end, this stub keeps "##" in the output as plain text.
 */
public class StringTemplate implements Template {

    private static final Object UNRESOLVED = new Object();

    private final String source;
    private List<Object> nodes;
    private int pos;

    /**
     * The broker argument is ignored in this stub, while WebMacro's templates keep the broker and
     * get their parser and settings from it.
     */
    public StringTemplate(Broker broker, String source) {
        this.source = source == null ? "" : source;
    }

    public void parse() {
        pos = 0;
        List<Object> body = new ArrayList<Object>();
        String stop = parseSeq(body, false, false);
        if (stop != null) {
            throw error("unexpected #" + stop);
        }
        nodes = body;
    }

    public String evaluateAsString(Context context) {
        if (nodes == null) {
            parse();
        }
        StringBuilder out = new StringBuilder(source.length());
        render(nodes, context, out);
        return out.toString();
    }

    // ------------------------------------------------------------------ parsing

    private static final class Ref {
        String root;
        String rootText;                       // "$name" or "$(name" / "${name"
        List<String> names = new ArrayList<String>();
        List<List<Object>> args = new ArrayList<List<Object>>(); // null entry: property
        List<String> texts = new ArrayList<String>();             // source text of each segment
        String closer = "";                    // ")" or "}" for the bracketed forms
    }

    private static final class If {
        List<Object> conds = new ArrayList<Object>();
        List<List<Object>> blocks = new ArrayList<List<Object>>();
        List<Object> elseBlock;
    }

    private static final class Foreach {
        String var;
        Object list;
        List<Object> body;
    }

    private static final class Set {
        String var;
        Object value;
    }

    private static final class Op {
        String op;
        Object left;
        Object right;

        Op(String op, Object left, Object right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }
    }

    private static final class Literal {
        Object value;

        Literal(Object value) {
            this.value = value;
        }
    }

    /** Parses nodes into body; returns the directive keyword that ended it, or null at the end / closing brace. */
    private String parseSeq(List<Object> body, boolean inBraces, boolean inDirective) {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        while (pos < source.length()) {
            char c = source.charAt(pos);
            if (c == '\\' && pos + 1 < source.length() && (source.charAt(pos + 1) == '$' || source.charAt(pos + 1) == '#')) {
                text.append(source.charAt(pos + 1));
                pos += 2;
            } else if (c == '$') {
                int start = pos;
                Ref ref = parseRef();
                if (ref == null) {
                    pos = start + 1;
                    text.append('$');
                } else {
                    flush(text, body);
                    body.add(ref);
                }
            } else if (c == '#' && keywordAt(pos) != null) {
                String kw = keywordAt(pos);
                boolean lineStart = trimLineStart(text);
                flush(text, body);
                pos += kw.length() + 1;
                if (kw.equals("end") || kw.equals("else") || kw.equals("elseif")) {
                    if (!inDirective) {
                        throw error("unexpected #" + kw);
                    }
                    if (!kw.equals("elseif")) {
                        eatLine(lineStart);
                    }
                    return kw;
                } else if (kw.equals("begin")) {
                    text.append("#begin");
                } else if (kw.equals("if")) {
                    body.add(parseIf(lineStart));
                } else if (kw.equals("foreach")) {
                    body.add(parseForeach(lineStart));
                } else {
                    body.add(parseSet(lineStart));
                }
            } else if (inBraces && c == '{') {
                depth++;
                text.append(c);
                pos++;
            } else if (inBraces && c == '}') {
                pos++;
                if (depth == 0) {
                    flush(text, body);
                    return null;
                }
                depth--;
                text.append(c);
            } else {
                text.append(c);
                pos++;
            }
        }
        if (inBraces || inDirective) {
            throw error("block not closed");
        }
        flush(text, body);
        return null;
    }

    private If parseIf(boolean lineStart) {
        If node = new If();
        node.conds.add(parseCondition());
        String stop = parseBlock(node.blocks, lineStart);
        while (true) {
            if (stop == null) {                 // brace block: look for a following #elseif / #else
                int save = pos;
                skipWs(true);
                String kw = source.startsWith("#", pos) ? keywordAt(pos) : null;
                if ("elseif".equals(kw) || "else".equals(kw)) {
                    pos += kw.length() + 1;
                    stop = kw;
                } else {
                    pos = save;
                    return node;
                }
            }
            if (stop.equals("elseif")) {
                node.conds.add(parseCondition());
                stop = parseBlock(node.blocks, lineStart);
            } else if (stop.equals("else")) {
                List<List<Object>> holder = new ArrayList<List<Object>>();
                stop = parseBlock(holder, lineStart);
                node.elseBlock = holder.get(0);
                if (stop != null && !stop.equals("end")) {
                    throw error("#" + stop + " after #else");
                }
                return node;
            } else {
                return node;                    // #end
            }
        }
    }

    /** A { } block (returns null) or a block closed by #end / #else / #elseif (returns that keyword). */
    private String parseBlock(List<List<Object>> blocks, boolean lineStart) {
        List<Object> body = new ArrayList<Object>();
        blocks.add(body);
        skipWs(false);
        if (pos < source.length() && source.charAt(pos) == '{') {
            pos++;
            eatLine(lineStart);
            parseSeq(body, true, false);
            eatLine(lineStart);
            return null;
        }
        if ("begin".equals(keywordAt(pos))) {
            pos += 6;
        }
        eatLine(lineStart);
        return parseSeq(body, false, true);
    }

    private Foreach parseForeach(boolean lineStart) {
        Foreach node = new Foreach();
        skipWs(false);
        node.var = parseVarName();
        skipWs(false);
        if (!source.startsWith("in", pos)) {
            throw error("#foreach without 'in'");
        }
        pos += 2;
        skipWs(false);
        node.list = parsePrimary();
        List<List<Object>> holder = new ArrayList<List<Object>>();
        String stop = parseBlock(holder, lineStart);
        if (stop != null && !stop.equals("end")) {
            throw error("#" + stop + " inside #foreach");
        }
        node.body = holder.get(0);
        return node;
    }

    private Set parseSet(boolean lineStart) {
        Set node = new Set();
        skipWs(false);
        node.var = parseVarName();
        skipWs(false);
        if (pos >= source.length() || source.charAt(pos) != '=') {
            throw error("#set without '='");
        }
        pos++;
        node.value = parseOr();
        eatLine(lineStart);
        return node;
    }

    private String parseVarName() {
        if (pos >= source.length() || source.charAt(pos) != '$') {
            throw error("variable expected");
        }
        pos++;
        String name = ident();
        if (name == null) {
            throw error("variable expected");
        }
        return name;
    }

    private Object parseCondition() {
        skipWs(false);
        if (pos >= source.length() || source.charAt(pos) != '(') {
            throw error("'(' expected");
        }
        pos++;
        Object cond = parseOr();
        skipWs(true);
        if (pos >= source.length() || source.charAt(pos) != ')') {
            throw error("')' expected");
        }
        pos++;
        return cond;
    }

    private Object parseOr() {
        Object left = parseAnd();
        while (skipWs(true) && source.startsWith("||", pos)) {
            pos += 2;
            left = new Op("||", left, parseAnd());
        }
        return left;
    }

    private Object parseAnd() {
        Object left = parseNot();
        while (skipWs(true) && source.startsWith("&&", pos)) {
            pos += 2;
            left = new Op("&&", left, parseNot());
        }
        return left;
    }

    private Object parseNot() {
        skipWs(true);
        if (source.startsWith("!", pos) && !source.startsWith("!=", pos)) {
            pos++;
            return new Op("!", parseNot(), null);
        }
        Object left = parsePrimary();
        skipWs(true);
        for (String op : new String[] {"==", "!=", "<=", ">=", "<", ">"}) {
            if (source.startsWith(op, pos)) {
                pos += op.length();
                return new Op(op, left, parsePrimary());
            }
        }
        return left;
    }

    private Object parsePrimary() {
        skipWs(true);
        if (pos >= source.length()) {
            throw error("value expected");
        }
        char c = source.charAt(pos);
        if (c == '(') {
            pos++;
            Object inner = parseOr();
            skipWs(true);
            if (pos >= source.length() || source.charAt(pos) != ')') {
                throw error("')' expected");
            }
            pos++;
            return inner;
        }
        if (c == '$') {
            Ref ref = parseRef();
            if (ref == null) {
                throw error("reference expected");
            }
            return ref;
        }
        if (c == '"' || c == '\'') {
            int end = source.indexOf(c, pos + 1);
            if (end < 0) {
                throw error("string not closed");
            }
            String s = source.substring(pos + 1, end);
            pos = end + 1;
            if (c == '"' && s.indexOf('$') >= 0) {
                StringTemplate inner = new StringTemplate(null, s);
                inner.parse();
                return inner;                   // interpolated at evaluation
            }
            return new Literal(s);
        }
        int start = pos;
        if (c == '-' || Character.isDigit(c)) {
            pos++;
            while (pos < source.length() && (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.')) {
                pos++;
            }
            String num = source.substring(start, pos);
            if (num.indexOf('.') >= 0) {
                return new Literal(Double.valueOf(num));
            }
            long l = Long.parseLong(num);
            return new Literal(l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l));
        }
        String word = ident();
        if ("true".equals(word) || "false".equals(word)) {
            return new Literal(Boolean.valueOf(word));
        }
        if ("null".equals(word)) {
            return new Literal(null);
        }
        pos = start;
        throw error("value expected");
    }

    /** Parses a reference at '$'; returns null (position unspecified) when the text there is no reference. */
    private Ref parseRef() {
        int start = pos;
        pos++;
        Ref ref = new Ref();
        char open = pos < source.length() ? source.charAt(pos) : 0;
        boolean bracketed = open == '(' || open == '{';
        if (bracketed) {
            pos++;
        }
        ref.root = ident();
        if (ref.root == null) {
            return null;
        }
        ref.rootText = source.substring(start, pos);
        while (pos + 1 < source.length() && source.charAt(pos) == '.' && isIdentStart(source.charAt(pos + 1))) {
            int segStart = pos;
            pos++;
            ref.names.add(ident());
            List<Object> args = null;
            if (pos < source.length() && source.charAt(pos) == '(') {
                pos++;
                args = new ArrayList<Object>();
                skipWs(true);
                if (pos < source.length() && source.charAt(pos) == ')') {
                    pos++;
                } else {
                    while (true) {
                        args.add(parseOr());
                        skipWs(true);
                        char d = pos < source.length() ? source.charAt(pos) : 0;
                        pos++;
                        if (d == ')') {
                            break;
                        }
                        if (d != ',') {
                            throw error("',' or ')' expected in arguments");
                        }
                    }
                }
            }
            ref.args.add(args);
            ref.texts.add(source.substring(segStart, pos));
        }
        if (bracketed) {
            char close = open == '(' ? ')' : '}';
            if (pos >= source.length() || source.charAt(pos) != close) {
                return null;
            }
            pos++;
            ref.closer = String.valueOf(close);
        }
        return ref;
    }

    private String ident() {
        if (pos >= source.length() || !isIdentStart(source.charAt(pos))) {
            return null;
        }
        int start = pos;
        while (pos < source.length() && (Character.isLetterOrDigit(source.charAt(pos)) || source.charAt(pos) == '_')) {
            pos++;
        }
        return source.substring(start, pos);
    }

    private static boolean isIdentStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private String keywordAt(int at) {
        for (String kw : new String[] {"if", "elseif", "else", "end", "foreach", "set", "begin"}) {
            int after = at + 1 + kw.length();
            if (source.startsWith(kw, at + 1)
                    && (after >= source.length() || !(Character.isLetterOrDigit(source.charAt(after)) || source.charAt(after) == '_'))) {
                return kw;
            }
        }
        return null;
    }

    /** Skips blanks (and line ends when asked); always true, to chain in loops. */
    private boolean skipWs(boolean newlines) {
        while (pos < source.length()) {
            char c = source.charAt(pos);
            if (c == ' ' || c == '\t' || (newlines && (c == '\r' || c == '\n'))) {
                pos++;
            } else {
                break;
            }
        }
        return true;
    }

    /** A directive alone on its line takes the line with it. */
    private void eatLine(boolean lineStart) {
        if (!lineStart) {
            return;
        }
        int p = pos;
        while (p < source.length() && (source.charAt(p) == ' ' || source.charAt(p) == '\t' || source.charAt(p) == '\r')) {
            p++;
        }
        if (p >= source.length()) {
            pos = p;
        } else if (source.charAt(p) == '\n') {
            pos = p + 1;
        }
    }

    /** When only blanks precede the directive (at pos) on its line, drops them from text and says so. */
    private boolean trimLineStart(StringBuilder text) {
        int p = pos - 1;
        while (p >= 0 && (source.charAt(p) == ' ' || source.charAt(p) == '\t')) {
            p--;
        }
        if (p >= 0 && source.charAt(p) != '\n') {
            return false;
        }
        int i = text.length();
        while (i > 0 && (text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\t')) {
            i--;
        }
        text.setLength(i);
        return true;
    }

    private static void flush(StringBuilder text, List<Object> body) {
        if (text.length() > 0) {
            body.add(text.toString());
            text.setLength(0);
        }
    }

    private IllegalStateException error(String message) {
        int line = 1;
        for (int i = 0; i < pos && i < source.length(); i++) {
            if (source.charAt(i) == '\n') {
                line++;
            }
        }
        return new IllegalStateException("Template error at line " + line + ": " + message);
    }

    // --------------------------------------------------------------- evaluation

    @SuppressWarnings("unchecked")
    private void render(List<Object> body, Context context, StringBuilder out) {
        for (Object node : body) {
            if (node instanceof String) {
                out.append((String) node);
            } else if (node instanceof Ref) {
                renderRef((Ref) node, context, out);
            } else if (node instanceof If) {
                If branch = (If) node;
                List<Object> chosen = branch.elseBlock;
                for (int i = 0; i < branch.conds.size(); i++) {
                    if (truth(eval(branch.conds.get(i), context))) {
                        chosen = branch.blocks.get(i);
                        break;
                    }
                }
                if (chosen != null) {
                    render(chosen, context, out);
                }
            } else if (node instanceof Foreach) {
                Foreach loop = (Foreach) node;
                Iterator<Object> it = iterate(eval(loop.list, context));
                while (it.hasNext()) {
                    context.put(loop.var, it.next());
                    render(loop.body, context, out);
                }
            } else if (node instanceof Set) {
                Set set = (Set) node;
                context.put(set.var, eval(set.value, context));
            }
        }
    }

    private void renderRef(Ref ref, Context context, StringBuilder out) {
        int[] resolved = new int[1];
        Object value = resolve(ref, context, resolved);
        if (value == UNRESOLVED && resolved[0] < 0) {
            out.append(ref.rootText);
            for (String t : ref.texts) {
                out.append(t);
            }
            out.append(ref.closer);
            return;
        }
        if (value == UNRESOLVED) {
            return;
        }
        out.append(value == null ? "" : String.valueOf(value));
        for (int i = resolved[0]; i < ref.texts.size(); i++) {
            out.append(ref.texts.get(i));      // segments the value has no property for stay as written
        }
    }

    /**
     * Walks the reference. resolved[0] gets the number of segments taken, or -1 when the root is unknown.
     * A context key may itself hold dots ("catalina.home"): the longest such key wins.
     */
    private Object resolve(Ref ref, Context context, int[] resolved) {
        Object value = UNRESOLVED;
        int taken = -1;
        for (int n = ref.names.size(); n >= 0; n--) {
            StringBuilder key = new StringBuilder(ref.root);
            boolean plain = true;
            for (int i = 0; i < n; i++) {
                plain &= ref.args.get(i) == null;
                key.append('.').append(ref.names.get(i));
            }
            if (plain && context.containsKey(key.toString())) {
                value = context.get(key.toString());
                taken = n;
                break;
            }
        }
        resolved[0] = taken;
        if (taken < 0) {
            return UNRESOLVED;
        }
        for (int i = taken; i < ref.names.size(); i++) {
            if (value == null) {
                break;
            }
            Object next = member(value, ref.names.get(i), ref.args.get(i), context);
            if (next == UNRESOLVED) {
                break;
            }
            value = next;
            resolved[0] = i + 1;
        }
        return value;
    }

    private Object eval(Object expr, Context context) {
        if (expr instanceof Literal) {
            return ((Literal) expr).value;
        }
        if (expr instanceof StringTemplate) {
            return ((StringTemplate) expr).evaluateAsString(context);
        }
        if (expr instanceof Ref) {
            Ref ref = (Ref) expr;
            int[] resolved = new int[1];
            Object value = resolve(ref, context, resolved);
            return value == UNRESOLVED || resolved[0] < ref.names.size() ? null : value;
        }
        Op op = (Op) expr;
        if (op.op.equals("!")) {
            return !truth(eval(op.left, context));
        }
        if (op.op.equals("&&")) {
            return truth(eval(op.left, context)) && truth(eval(op.right, context));
        }
        if (op.op.equals("||")) {
            return truth(eval(op.left, context)) || truth(eval(op.right, context));
        }
        Object a = eval(op.left, context);
        Object b = eval(op.right, context);
        Double x = number(a, b);
        Double y = number(b, a);
        if (op.op.equals("==") || op.op.equals("!=")) {
            boolean eq = a == null || b == null ? a == b
                    : x != null && y != null ? x.doubleValue() == y.doubleValue()
                            : String.valueOf(a).equals(String.valueOf(b));
            return op.op.equals("==") == eq;
        }
        if (a == null || b == null) {
            return false;
        }
        int cmp = x != null && y != null ? Double.compare(x, y) : String.valueOf(a).compareTo(String.valueOf(b));
        return op.op.equals("<") ? cmp < 0 : op.op.equals(">") ? cmp > 0 : op.op.equals("<=") ? cmp <= 0 : cmp >= 0;
    }

    /** The value as a number when it is one, or is numeric text compared with a number. */
    private static Double number(Object value, Object other) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null && other instanceof Number) {
            try {
                return Double.valueOf(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean truth(Object value) {
        return value != null && !Boolean.FALSE.equals(value);
    }

    @SuppressWarnings("unchecked")
    private static Iterator<Object> iterate(Object value) {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Map) {
            items.addAll(((Map<Object, Object>) value).values());
        } else if (value instanceof Iterable) {
            for (Object o : (Iterable<Object>) value) {
                items.add(o);
            }
        } else if (value instanceof Iterator) {
            return (Iterator<Object>) value;
        } else if (value instanceof Enumeration) {
            Enumeration<Object> e = (Enumeration<Object>) value;
            while (e.hasMoreElements()) {
                items.add(e.nextElement());
            }
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        }
        return items.iterator();
    }

    /** A property (map entry, getter, public field) or a method call on target. */
    private Object member(Object target, String name, List<Object> argExprs, Context context) {
        if (argExprs == null) {
            if (target instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) target;
                return map.containsKey(name) ? map.get(name) : UNRESOLVED;
            }
            String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (String m : new String[] {"get" + cap, "is" + cap, name}) {
                Object r = invoke(target, m, new Object[0]);
                if (r != UNRESOLVED) {
                    return r;
                }
            }
            try {
                Field f = target.getClass().getField(name);
                return f.get(target);
            } catch (Exception e) {
                return UNRESOLVED;
            }
        }
        Object[] args = new Object[argExprs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = eval(argExprs.get(i), context);
        }
        Object r = invoke(target, name, args);
        if (r == UNRESOLVED) {
            throw new IllegalStateException("Template error: no method " + name + " with " + args.length
                    + " arguments on " + target.getClass().getName());
        }
        return r;
    }

    private static Object invoke(Object target, String name, Object[] args) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
                continue;
            }
            Object[] converted = convert(m.getParameterTypes(), args);
            if (converted == null) {
                continue;
            }
            try {
                m.setAccessible(true);
                Object r = m.invoke(target, converted);
                return m.getReturnType() == void.class ? "" : r;
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new IllegalStateException("Template error in " + name + ": " + e.getCause(), e.getCause());
            } catch (IllegalAccessException e) {
                return UNRESOLVED;
            }
        }
        return UNRESOLVED;
    }

    private static Object[] convert(Class<?>[] types, Object[] args) {
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (a == null) {
                if (t.isPrimitive()) {
                    return null;
                }
            } else if (t == String.class) {
                a = String.valueOf(a);
            } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == double.class || t == Double.class) {
                try {
                    double d = a instanceof Number ? ((Number) a).doubleValue() : Double.parseDouble(String.valueOf(a).trim());
                    a = t == int.class || t == Integer.class ? (Object) Integer.valueOf((int) d)
                            : t == long.class || t == Long.class ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (t == boolean.class) {
                if (!(a instanceof Boolean)) {
                    return null;
                }
            } else if (!t.isInstance(a)) {
                return null;
            }
            out[i] = a;
        }
        return out;
    }
}
