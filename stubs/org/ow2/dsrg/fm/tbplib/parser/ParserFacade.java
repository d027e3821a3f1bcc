/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.RecognitionException;
import org.ow2.dsrg.fm.tbplib.node.*;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification.InterfaceMethod;
import org.ow2.dsrg.fm.tbplib.node.guard.*;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.MethodCall;

/**
 * Reads one component specification (a .tbp file) by recursive descent and checks the names
 * it uses. The language is summarised in README.md ("Input language in short").
 */
public class ParserFacade {

    /** A syntax error or an unknown name; the message holds the file and the 1-based line. */
    public static class ParseException extends RecognitionException {
        private static final long serialVersionUID = 1L;
        private final String text;

        public ParseException(String file, int line, String message) {
            this.line = line;
            this.text = file + " line " + line + ": " + message;
        }

        @Override
        public String getMessage() {
            return text;
        }
    }

    /** Parses the file and returns its specification and types. */
    public static ParserResult parseFile(String path) throws IOException, RecognitionException {
        String src = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new ParserFacade(path, lex(src, path)).parse();
    }

    // ---- lexer ----

    private static final String ID = "name";
    private static final String NUM = "number";
    private static final String EOF = "end of file";
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("component", "types", "vars",
            "mutex", "provides", "requires", "provisions", "reactions", "threads", "void", "if", "else", "while",
            "switch", "case", "default", "sync", "wait", "return", "null", "NULL", "in"));
    private static final List<String> SECTIONS = Arrays.asList("types", "vars", "provides", "requires",
            "provisions", "reactions", "threads");
    /** White space and comments, else a name (group 1), a number (2) or a symbol (3). */
    private static final Pattern TOKEN = Pattern.compile("\\s+|//[^\\n]*|/\\*(?s:.*?)\\*/"
            + "|([A-Za-z_][A-Za-z0-9_]*)|([0-9]+)|(&&|==|!=|<-|[{}();,=.?!*+|:])");

    /** A token; kind is ID, NUM, EOF, or the keyword or symbol itself. */
    private static final class Tok {
        final String kind, text;
        final int line, start, end;

        Tok(String kind, String text, int line, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.line = line;
            this.start = start;
            this.end = end;
        }
    }

    private static List<Tok> lex(String s, String file) throws ParseException {
        List<Tok> out = new ArrayList<Tok>();
        Matcher m = TOKEN.matcher(s);
        int line = 1;
        for (int i = 0; i < s.length(); i = m.end()) {
            if (!m.region(i, s.length()).lookingAt()) {
                throw new ParseException(file, line, s.startsWith("/*", i) ? "unterminated comment"
                        : "unexpected character '" + s.charAt(i) + "'");
            }
            String text = m.group();
            if (m.group(1) != null) {
                out.add(new Tok(KEYWORDS.contains(text) ? text : ID, text, line, i, m.end()));
            } else if (m.group(2) != null) {
                out.add(new Tok(NUM, text, line, i, m.end()));
            } else if (m.group(3) != null) {
                out.add(new Tok(text, text, line, i, m.end()));
            }
            line += text.length() - text.replace("\n", "").length();
        }
        out.add(new Tok(EOF, "", line, s.length(), s.length()));
        return out;
    }

    // ---- parser state ----

    private final String file;
    private final List<Tok> toks;
    private int pos;
    private TBPSpecification<String> spec;
    private final Map<String, EnumerationType> types = new LinkedHashMap<String, EnumerationType>();
    /** State variables: name to type name ("mutex" for mutexes). */
    private final Map<String, String> stateVars = new HashMap<String, String>();
    private final Map<String, InterfaceMethod> provided = new HashMap<String, InterfaceMethod>();
    private final Map<String, InterfaceMethod> required = new HashMap<String, InterfaceMethod>();
    /** Parameters and locals of the reaction or thread being read: name to type name. */
    private Map<String, String> locals = new HashMap<String, String>();
    /** The reaction's method, null in a thread. */
    private InterfaceMethod reaction;
    private final Deque<String> syncs = new ArrayDeque<String>();

    private ParserFacade(String file, List<Tok> toks) {
        this.file = file;
        this.toks = toks;
    }

    // ---- token helpers ----

    private Tok peek(int k) {
        return toks.get(Math.min(pos + k, toks.size() - 1));
    }

    private Tok peek() {
        return peek(0);
    }

    private boolean at(int k, String kind) {
        return peek(k).kind.equals(kind);
    }

    private boolean at(String kind) {
        return at(0, kind);
    }

    /** True at "||": two bars with nothing in between. */
    private boolean atOrOr() {
        return at("|") && at(1, "|") && peek(1).start == peek().end;
    }

    private Tok next() {
        Tok t = peek();
        pos++;
        return t;
    }

    private boolean accept(String kind) {
        if (at(kind)) {
            next();
            return true;
        }
        return false;
    }

    private static String show(String kind) {
        return kind.equals(ID) || kind.equals(NUM) ? "a " + kind : kind.equals(EOF) ? EOF : "'" + kind + "'";
    }

    private static String found(Tok t) {
        return t.kind.equals(EOF) ? EOF : "'" + t.text + "'";
    }

    /** Reads tokens of the kinds in order and returns the last. */
    private Tok expect(String... kinds) throws ParseException {
        Tok t = null;
        for (String kind : kinds) {
            require(at(kind), peek(), "expected " + show(kind) + " but found " + found(peek()));
            t = next();
        }
        return t;
    }

    private ParseException error(Tok t, String message) {
        return new ParseException(file, t.line, message);
    }

    /** Reports the message at the token unless ok. */
    private void require(boolean ok, Tok t, String message) throws ParseException {
        if (!ok) {
            throw error(t, message);
        }
    }

    /** Reports a name declared twice unless fresh. */
    private void unique(boolean fresh, Tok t, String what) throws ParseException {
        require(fresh, t, what + " '" + t.text + "' declared twice");
    }

    // ---- names ----

    /** The type of a parameter, local or state variable, null if no variable has the name. */
    private String varType(String name) {
        String t = locals.get(name);
        return t != null ? t : stateVars.get(name);
    }

    /** Whether name is a constant of the type, or of any type when type is null. */
    private boolean isConst(String name, String type) {
        if (type == null) {
            for (EnumerationType t : types.values()) {
                if (t.getEnums().containsKey(name)) {
                    return true;
                }
            }
            return EnumerationType.MUTEX_TYPE.getEnums().containsKey(name);
        }
        EnumerationType t = type.equals("mutex") ? EnumerationType.MUTEX_TYPE : types.get(type);
        return t != null && t.getEnums().containsKey(name);
    }

    private void checkConst(Tok c, String type) throws ParseException {
        require(isConst(c.text, type), c, type == null || !isConst(c.text, null) ? "unknown constant '" + c.text
                + "'" : "'" + c.text + "' is not a constant of type '" + type + "'");
    }

    /** Reads a constant of the type (of any type when null). */
    private String constant(String type) throws ParseException {
        Tok c = expect(ID);
        checkConst(c, type);
        return c.text;
    }

    /** Checks a value: a variable, or a constant of the type (of any type when null). */
    private void checkValue(Tok v, String type) throws ParseException {
        if (varType(v.text) == null) {
            require(isConst(v.text, null), v, "unknown variable or constant '" + v.text + "'");
            checkConst(v, type);
        }
    }

    private Tok variable() throws ParseException {
        Tok v = expect(ID);
        require(varType(v.text) != null, v, "unknown variable '" + v.text + "'");
        return v;
    }

    /** Reads '(' MUTEX ')'. */
    private String mutex() throws ParseException {
        Tok m = expect("(", ID);
        require("mutex".equals(stateVars.get(m.text)), m, "unknown mutex '" + m.text + "'");
        expect(")");
        return m.text;
    }

    private String typeName() throws ParseException {
        Tok t = expect(ID);
        require(types.containsKey(t.text), t, "unknown type '" + t.text + "'");
        return t.text;
    }

    /** Reads IFACE '.' METHOD and returns "iface.method". */
    private String methodName() throws ParseException {
        String iface = expect(ID).text;
        expect(".");
        return iface + "." + expect(ID).text;
    }

    // ---- file and sections ----

    private ParserResult parse() throws ParseException {
        expect("component");
        spec = new TBPSpecification<String>(expect(ID).text);
        expect("{");
        int nextSection = 0;
        while (!at("}")) {
            Tok t = peek();
            int k = SECTIONS.indexOf(t.kind);
            require(k >= 0, t, "expected a section or '}' but found " + found(t));
            require(k >= nextSection, t, "section '" + t.kind + "' repeated or out of order");
            expect(t.kind, "{");
            switch (t.kind) {
            case "types": types(); break;
            case "vars": vars(); break;
            case "provides": interfaces(spec.getProvidedMethods(), provided); break;
            case "requires": interfaces(spec.getRequiredMethods(), required); break;
            case "provisions": provisions(); break;
            case "reactions": reactions(); break;
            default: threads(); break;
            }
            nextSection = k + 1;
        }
        expect("}", EOF);
        return new ParserResult(spec, types);
    }

    private void types() throws ParseException {
        while (!accept("}")) {
            Tok name = expect(ID);
            unique(!types.containsKey(name.text), name, "type");
            expect("=", "{");
            EnumerationType type = new EnumerationType(name.text);
            do {
                Tok c = expect(ID);
                unique(!type.getEnums().containsKey(c.text), c, "constant");
                type.addConstant(c.text);
            } while (accept(","));
            expect("}");
            types.put(name.text, type);
        }
    }

    private void vars() throws ParseException {
        while (!accept("}")) {
            String type = accept("mutex") ? "mutex" : typeName();
            Tok name = expect(ID);
            unique(!stateVars.containsKey(name.text), name, "variable");
            String init = "UNLOCKED";
            if (!type.equals("mutex")) {
                expect("=");
                init = constant(type);
            }
            expect(";");
            stateVars.put(name.text, type);
            spec.getVariables().add(new TBPVariableDefinition<String>(type, name.text, init));
        }
    }

    private void interfaces(List<InterfaceMethod> list, Map<String, InterfaceMethod> index) throws ParseException {
        while (!accept("}")) {
            String iface = expect(ID).text;
            expect("{");
            while (!accept("}")) {
                String ret = accept("void") ? null : typeName();
                Tok name = expect(ID);
                expect("(");
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                if (!at(")")) {
                    do {
                        String type = typeName();
                        Tok p = expect(ID);
                        unique(params.put(p.text, type) == null, p, "parameter");
                    } while (accept(","));
                }
                expect(")", ";");
                InterfaceMethod m = new InterfaceMethod(iface, name.text, ret, params);
                unique(index.put(iface + "." + name.text, m) == null, name, "method");
                list.add(m);
            }
        }
    }

    private void provisions() throws ParseException {
        Set<String> names = new HashSet<String>();
        while (!accept("}")) {
            Tok name = expect(ID);
            unique(names.add(name.text), name, "provision");
            expect("{");
            TBPNode<String> tree = provAlternative();
            expect("}");
            spec.getProvisions().add(new TBPProvisionContainerNode<String>(name.text, tree));
        }
    }

    private void reactions() throws ParseException {
        while (!accept("}")) {
            Tok start = peek();
            String full = methodName();
            reaction = provided.get(full);
            require(reaction != null, start, "unknown provided method '" + full + "'");
            for (TBPMethodDeclaration<String> r : spec.getReactions()) {
                require(!r.getMethod().equals(full), start, "second reaction of '" + full + "'");
            }
            locals = new HashMap<String, String>(reaction.params);
            List<TBPVariableDefinition<String>> defs = new ArrayList<TBPVariableDefinition<String>>();
            TBPNode<String> body = block(defs);
            spec.getReactions().add(new TBPMethodDeclaration<String>(full, defs, body));
            reaction = null;
        }
    }

    private void threads() throws ParseException {
        Set<String> names = new HashSet<String>();
        while (!accept("}")) {
            Tok name = expect(ID);
            unique(names.add(name.text), name, "thread");
            locals = new HashMap<String, String>();
            List<TBPVariableDefinition<String>> defs = new ArrayList<TBPVariableDefinition<String>>();
            TBPNode<String> body = block(defs);
            spec.getThreads().add(new TBPThreadContainerNode<String>(name.text, defs, body));
        }
    }

    // ---- provisions ----

    private TBPNode<String> provAlternative() throws ParseException {
        TBPNode<String> n = provParallelOr();
        while (accept("+")) {
            n = new TBPAlternative<String>(n, provParallelOr());
        }
        return n;
    }

    private TBPNode<String> provParallelOr() throws ParseException {
        TBPNode<String> n = provParallel();
        while (atOrOr()) {
            next();
            next();
            n = new TBPParallelOr<String>(n, provParallel());
        }
        return n;
    }

    private TBPNode<String> provParallel() throws ParseException {
        TBPNode<String> n = provSequence();
        while (at("|") && !atOrOr()) {
            next();
            n = new TBPParallel<String>(n, provSequence());
        }
        return n;
    }

    private TBPNode<String> provSequence() throws ParseException {
        TBPNode<String> n = provPostfix();
        while (accept(";")) {
            n = new TBPSequence<String>(n, provPostfix());
        }
        return n;
    }

    /** A primary followed by '*', '|N|' or '|*|' (a bar is reentrancy when N or '*' and a bar follow). */
    private TBPNode<String> provPostfix() throws ParseException {
        TBPNode<String> n = provPrimary();
        while (true) {
            if (accept("*")) {
                n = new TBPRepetition<String>(n);
            } else if (at("|") && (at(1, NUM) || at(1, "*")) && at(2, "|")) {
                next();
                Tok bound = next();
                next();
                if (bound.kind.equals("*")) {
                    n = new TBPUnlimitedReentrancy<String>(n);
                } else {
                    require(bound.text.length() < 10 && Integer.parseInt(bound.text) > 0, bound,
                            "bad reentrancy limit '" + bound.text + "'");
                    n = new TBPLimitedReentrancy<String>(n, Integer.parseInt(bound.text));
                }
            } else {
                return n;
            }
        }
    }

    private TBPNode<String> provPrimary() throws ParseException {
        Tok t = peek();
        if (accept("?")) {
            String full = methodName();
            require(provided.containsKey(full), t, "unknown provided method '" + full + "'");
            return new TBPAccept<String>(full);
        }
        if (accept("NULL")) {
            return new TBPProvisionNull<String>();
        }
        if (accept("(")) {
            TBPNode<String> n = provAlternative();
            expect(")");
            return n;
        }
        throw error(t, "expected a provision but found " + found(t));
    }

    // ---- blocks and statements ----

    /** BLOCK: locals (added to defs and to the scope), then statements. */
    private TBPNode<String> block(List<TBPVariableDefinition<String>> defs) throws ParseException {
        expect("{");
        while (at(ID) && at(1, ID)) {
            String type = typeName();
            Tok name = expect(ID);
            unique(!locals.containsKey(name.text), name, "local or parameter");
            expect("=");
            String init = constant(type);
            expect(";");
            locals.put(name.text, type);
            defs.add(new TBPVariableDefinition<String>(type, name.text, init));
        }
        return statements();
    }

    private TBPNode<String> body() throws ParseException {
        expect("{");
        return statements();
    }

    /** Statements up to and including '}', as right-nested sequences. */
    private TBPNode<String> statements() throws ParseException {
        List<TBPNode<String>> list = new ArrayList<TBPNode<String>>();
        while (!accept("}")) {
            list.add(statement());
        }
        if (list.isEmpty()) {
            return new TBPImperativeNull<String>();
        }
        TBPNode<String> n = list.get(list.size() - 1);
        for (int i = list.size() - 2; i >= 0; i--) {
            n = new TBPImperativeSequence<String>(list.get(i), n);
        }
        return n;
    }

    private TBPNode<String> statement() throws ParseException {
        Tok t = peek();
        switch (t.kind) {
        case "!": {
            MethodCall<String> call = call();
            expect(";");
            return new TBPEmit<String>(call);
        }
        case "if": {
            next();
            ITBPCondition<String> cond = parenCondition();
            TBPNode<String> then = body();
            return new TBPIf<String>(cond, then, accept("else") ? body() : null);
        }
        case "while": {
            next();
            ITBPCondition<String> cond = parenCondition();
            return new TBPWhile<String>(cond, body());
        }
        case "switch":
            return switchStatement();
        case "sync": {
            next();
            String m = mutex();
            syncs.push(m);
            TBPNode<String> b = body();
            syncs.pop();
            return new TBPSync<String>(m, b);
        }
        case "wait": {
            next();
            String m = mutex();
            require(syncs.contains(m), t, "wait on '" + m + "' outside a sync on it");
            expect(";");
            return new TBPWait<String>(m);
        }
        case "return": {
            next();
            require(reaction != null, t, "return outside a reaction");
            String v = null;
            if (accept("?")) {
                v = "?";
            } else if (at(ID)) {
                Tok n = next();
                checkValue(n, reaction.returnType);
                v = n.text;
            }
            expect(";");
            return new TBPReturn<String>(v);
        }
        case "null":
            expect("null", ";");
            return new TBPImperativeNull<String>();
        case ID: {
            Tok x = variable();
            expect("<-");
            TBPValue<String> v;
            if (at("!")) {
                Tok c = peek(1);
                MethodCall<String> call = call();
                require(method(call.getMethod()).returnType != null, c, "method '" + call.getMethod()
                        + "' returns no value");
                v = new TBPValue<String>(call);
            } else {
                v = new TBPValue<String>(value(varType(x.text)));
            }
            expect(";");
            return new TBPAssignment<String>(x.text, v);
        }
        default:
            throw error(t, "expected a statement but found " + found(t));
        }
    }

    private TBPNode<String> switchStatement() throws ParseException {
        expect("switch", "(");
        Tok v = variable();
        expect(")", "{");
        String type = varType(v.text);
        List<String> cases = new ArrayList<String>();
        List<TBPNode<String>> bodies = new ArrayList<TBPNode<String>>();
        do {
            expect("case");
            Tok c = peek();
            String name = constant(type);
            unique(!cases.contains(name), c, "case");
            expect(":");
            cases.add(name);
            bodies.add(body());
        } while (at("case"));
        TBPNode<String> dflt = null;
        if (accept("default")) {
            expect(":");
            dflt = body();
        }
        expect("}");
        return new TBPSwitch<String>(new TBPValue<String>(v.text), cases, bodies, dflt, false);
    }

    /** A called method: through a required interface, else through a provided one. */
    private InterfaceMethod method(String full) {
        InterfaceMethod m = required.get(full);
        return m != null ? m : provided.get(full);
    }

    /** CALL: '!' IFACE '.' METHOD '(' VALUE, ... ')'; arguments are null for '?'. */
    private MethodCall<String> call() throws ParseException {
        expect("!");
        Tok start = peek();
        String full = methodName();
        InterfaceMethod m = method(full);
        require(m != null, start, "unknown method '" + full + "'");
        List<String> paramTypes = new ArrayList<String>(m.params.values());
        List<String> args = new ArrayList<String>();
        expect("(");
        if (!at(")")) {
            do {
                args.add(value(args.size() < paramTypes.size() ? paramTypes.get(args.size()) : null));
            } while (accept(","));
        }
        expect(")");
        require(args.size() == paramTypes.size(), start, "method '" + full + "' takes " + paramTypes.size()
                + " argument(s), not " + args.size());
        return new MethodCall<String>(full, args);
    }

    /** VALUE: a name checked against the type (any type when null), or null for '?'. */
    private String value(String type) throws ParseException {
        if (accept("?")) {
            return null;
        }
        Tok v = expect(ID);
        checkValue(v, type);
        return v.text;
    }

    // ---- conditions ----

    private ITBPCondition<String> parenCondition() throws ParseException {
        expect("(");
        ITBPCondition<String> c = condOr();
        expect(")");
        return c;
    }

    private ITBPCondition<String> condOr() throws ParseException {
        ITBPCondition<String> c = condAnd();
        while (atOrOr()) {
            next();
            next();
            c = new TBPOr<String>(c, condAnd());
        }
        return c;
    }

    private ITBPCondition<String> condAnd() throws ParseException {
        ITBPCondition<String> c = condNot();
        while (accept("&&")) {
            c = new TBPAnd<String>(c, condNot());
        }
        return c;
    }

    private ITBPCondition<String> condNot() throws ParseException {
        if (accept("!")) {
            return new TBPNot<String>(condNot());
        }
        if (at("(")) {
            return parenCondition();
        }
        if (accept("?")) {
            return new TBPNondetCondition<String>();
        }
        Tok a = expect(ID);
        if (accept("in")) {
            checkValue(a, null);
            String type = varType(a.text);
            expect("{");
            Set<String> set = new LinkedHashSet<String>();
            do {
                set.add(constant(type));
            } while (accept(","));
            expect("}");
            return new TBPInSet<String>(a.text, set);
        }
        boolean equals = at("==");
        require(accept("==") || accept("!="), peek(), "expected '==', '!=' or 'in' but found " + found(peek()));
        Tok b = expect(ID);
        checkValue(a, varType(b.text));
        checkValue(b, varType(a.text));
        return equals ? new TBPEquals<String>(a.text, b.text) : new TBPNotEquals<String>(a.text, b.text);
    }
}
