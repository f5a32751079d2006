/*
 * Stands in for the T-SQL forms of SQL Server's parser that H2 (MODE=MSSQLServer) lacks, for the statements the
 * RPOS parts prepare or run (applied by {@link StandInDataSourceFactory} to each prepared and plain statement):
 * <ul>
 * <li>{@code EXEC procedure args} (or {@code EXECUTE}): becomes H2's {@code CALL procedure(args)};</li>
 * <li>{@code UPDATE target SET col = expr, ... FROM tables WHERE ...}: becomes H2's
 * {@code MERGE INTO table USING (SELECT row id, exprs FROM tables WHERE ...) ON row id WHEN MATCHED THEN UPDATE};
 * target is a table of the FROM list or its alias;</li>
 * <li>{@code CONVERT(type, date, style)} for the date styles 23, 100 and 112: becomes FORMATDATETIME;</li>
 * <li>a column named {@code offset} in a select list (a keyword in H2): quoted.</li>
 * </ul>
 */
package mssql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TSql {

    private static final Pattern UPDATE = Pattern.compile("(?is)^\\s*update\\s+([A-Za-z_][\\w]*)\\s+set\\s+");
    private static final Pattern TABLE_REF = Pattern.compile("(?is)^\\s*\\(?\\s*([A-Za-z_][\\w]*)(?:\\s+(?:as\\s+)?([A-Za-z_][\\w]*))?");
    private static final Pattern JOIN = Pattern.compile("(?i)\\bjoin\\b");
    private static final Pattern CONVERT = Pattern.compile("(?i)\\bconvert\\s*\\(");
    private static final Pattern OFFSET_COLUMN = Pattern.compile("(?i)(?<=,\\s{0,10})offset(?=\\s*,)");
    private static final Pattern EXEC = Pattern.compile("(?is)^\\s*exec(?:ute)?\\s+(?!immediate\\b)([A-Za-z_][\\w]*)(?:\\s+(.*?))?\\s*;?\\s*$");
    private static final String NOT_ALIAS = "(?i)inner|left|right|full|outer|cross|join|on|where|set|group|order";

    private static final Map<String, String> DATE_STYLES = new HashMap<String, String>();

    static {
        DATE_STYLES.put("23", "yyyy-MM-dd");
        DATE_STYLES.put("100", "MMM dd yyyy hh:mma");
        DATE_STYLES.put("112", "yyyyMMdd");
    }

    private TSql() {
    }

    public static String toH2(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher exec = EXEC.matcher(sql);
        if (exec.matches()) {
            return "CALL " + exec.group(1) + "(" + (exec.group(2) == null ? "" : convertStyles(exec.group(2))) + ")";
        }
        String h2 = convertStyles(sql);
        h2 = OFFSET_COLUMN.matcher(h2).replaceAll("\"OFFSET\"");
        return updateFrom(h2);
    }

    static String updateFrom(String sql) {
        Matcher m = UPDATE.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        String target = m.group(1);
        int from = topLevelWord(sql, m.end(), "from");
        if (from < 0) {
            return sql;
        }
        String setClause = sql.substring(m.end(), from);
        String rest = sql.substring(from + 4);
        // table references of the FROM list: the first one and the one after each JOIN
        List<String[]> refs = new ArrayList<String[]>();
        addRef(refs, rest);
        Matcher join = JOIN.matcher(rest);
        while (join.find()) {
            addRef(refs, rest.substring(join.end()));
        }
        String table = null;
        String alias = null;
        for (String[] ref : refs) {
            if (ref[1] != null && ref[1].equalsIgnoreCase(target)) {
                table = ref[0];
                alias = ref[1];
            }
        }
        for (String[] ref : refs) {
            if (table == null && ref[0].equalsIgnoreCase(target)) {
                table = ref[0];
                alias = ref[1] != null ? ref[1] : ref[0];
            }
        }
        if (table == null) {
            return sql;
        }
        StringBuilder select = new StringBuilder("SELECT ").append(alias).append("._ROWID_ AS \"__R\"");
        StringBuilder set = new StringBuilder();
        int i = 0;
        for (String assignment : splitTopLevel(setClause, ',')) {
            int eq = assignment.indexOf('=');
            String column = assignment.substring(0, eq).trim();
            column = column.substring(column.lastIndexOf('.') + 1);
            String value = assignment.substring(eq + 1).trim();
            i++;
            // a lone parameter in a select list has no type in H2; the column's type converts it on update
            select.append(", ").append("?".equals(value) ? "CAST(? AS VARCHAR)" : value).append(" AS \"__V").append(i).append('"');
            set.append(i == 1 ? "" : ", ").append(column).append(" = \"__S\".\"__V").append(i).append('"');
        }
        return "MERGE INTO " + table + " \"__T\" USING (" + select + " FROM " + rest + ") \"__S\" ON \"__T\"._ROWID_ = \"__S\".\"__R\""
                + " WHEN MATCHED THEN UPDATE SET " + set;
    }

    private static void addRef(List<String[]> refs, String text) {
        Matcher ref = TABLE_REF.matcher(text);
        if (ref.find()) {
            String alias = ref.group(2) != null && !ref.group(2).matches(NOT_ALIAS) ? ref.group(2) : null;
            refs.add(new String[] {ref.group(1), alias});
        }
    }

    static String convertStyles(String sql) {
        StringBuilder out = new StringBuilder();
        int pos = 0;
        Matcher m = CONVERT.matcher(sql);
        while (m.find(pos)) {
            int close = closingParen(sql, m.end());
            if (close < 0) {
                break;
            }
            List<String> args = splitTopLevel(sql.substring(m.end(), close), ',');
            String pattern = args.size() == 3 ? DATE_STYLES.get(args.get(2).trim()) : null;
            out.append(sql, pos, m.start());
            if (pattern == null) {
                out.append(sql, m.start(), m.end());
                pos = m.end();
            } else {
                out.append("FORMATDATETIME(").append(convertStyles(args.get(1))).append(", '").append(pattern).append("')");
                pos = close + 1;
            }
        }
        return out.append(sql.substring(pos)).toString();
    }

    /** Index of the parenthesis closing the one opened just before start, or -1. */
    private static int closingParen(String sql, int start) {
        int depth = 1;
        boolean quoted = false;
        for (int i = start; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the keyword outside parentheses and quotes, from start, or -1. */
    private static int topLevelWord(String sql, int start, String word) {
        int depth = 0;
        boolean quoted = false;
        for (int i = start; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && sql.regionMatches(true, i, word, 0, word.length())
                    && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_')
                    && (i + word.length() == sql.length() || !Character.isLetterOrDigit(sql.charAt(i + word.length()))
                            && sql.charAt(i + word.length()) != '_')) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> splitTopLevel(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        boolean quoted = false;
        int last = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == separator) {
                parts.add(text.substring(last, i));
                last = i + 1;
            }
        }
        parts.add(text.substring(last));
        return parts;
    }
}
