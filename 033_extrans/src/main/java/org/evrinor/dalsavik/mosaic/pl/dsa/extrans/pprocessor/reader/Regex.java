package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.reader;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads post-processor scripts with regular expressions. A script is a sequence of statements:
 * 
 * <pre>
 * statement := [ $var '=' ] ( module '(' [ name '=' val { ',' name '=' val } ] ')' | val ) close
 * close     := '.' | ';' | end of script
 * val       := 'text' | "text" | $var | token
 * </pre>
 * 
 * Variables are "$" followed by letters, digits, "_" and inner dots ("$result.3.1"). Inside quotes
 * a backslash escapes only a quote or a backslash; other backslashes stay, so "\N" and regex
 * classes like "\d" need no doubling. A token is unquoted text without blanks and without any of
 * . ; , ( ) ' " = except inner dots ("13.5"). A "." close hands the statement's result on as source
 * of the next module, e.g. {@code $v = substr(start=0, length=3). lowercase(); ifempty(then='n/a');}
 */
public class Regex implements PpReaderInterface {

    private static final String VAR = "\\$[A-Za-z0-9_]+(?:\\.[A-Za-z0-9_]+)*";
    private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";
    private static final String VAL = "'(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|" + VAR
            + "|[^\\s.;,()'\"=$][^\\s.;,()'\"=]*(?:\\.[^\\s.;,()'\"=]+)*";
    private static final String PARAMETER = NAME + "\\s*=\\s*(?:" + VAL + ")";

    private static final Pattern STATEMENT = Pattern.compile("\\s*(?:(" + VAR + ")\\s*=\\s*)?(?:(" + NAME + ")\\s*\\(\\s*((?:" + PARAMETER
            + ")\\s*(?:,\\s*" + PARAMETER + "\\s*)*)?\\)|(" + VAL + "))\\s*([.;]|\\z)", Pattern.DOTALL);
    private static final Pattern PARAMETERS = Pattern.compile("\\G\\s*(" + NAME + ")\\s*=\\s*(" + VAL + ")\\s*,?", Pattern.DOTALL);
    private static final Pattern ESCAPED = Pattern.compile("\\\\(['\"\\\\])");

    private String script = null;
    private Matcher matcher = null;
    private int position = 0;
    private String currentMatchString = null;

    public Regex() {
    }

    @Override
    public void load(String script) throws PpReaderException {
        if (script == null) {
            throw new PpReaderException("no script to load");
        }
        this.script = script;
        this.matcher = STATEMENT.matcher(script);
        this.position = 0;
        this.currentMatchString = null;
    }

    @Override
    public PpTask read() throws PpReaderException {
        if (matcher == null) {
            throw new PpReaderException("no script loaded");
        }
        if (script.substring(position).trim().isEmpty()) {
            return null;
        }
        if (!matcher.region(position, script.length()).lookingAt()) {
            currentMatchString = script.substring(position).trim();
            throw new PpReaderException("cannot parse statement at position " + position + ": " + currentMatchString);
        }
        currentMatchString = matcher.group().trim();
        position = matcher.end();

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        if (matcher.group(3) != null) {
            Matcher parameterMatcher = PARAMETERS.matcher(matcher.group(3));
            while (parameterMatcher.find()) {
                parameters.put(parameterMatcher.group(1), unquote(parameterMatcher.group(2)));
            }
        }
        return new PpTask(matcher.group(1), matcher.group(4) == null ? null : unquote(matcher.group(4)), matcher.group(2), parameters, matcher.group(5));
    }

    @Override
    public String getCurrentMatchString() {
        return currentMatchString;
    }

    private static String unquote(String val) {
        if (val.startsWith("'") || val.startsWith("\"")) {
            return ESCAPED.matcher(val.substring(1, val.length() - 1)).replaceAll("$1");
        }
        return val;
    }
}
