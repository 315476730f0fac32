/*
 * Stand-in for the installer's ZeroGas: substitutes the installer's $VARIABLES$ in a string. Here a
 * variable's value is the system property of its name ($USER_INSTALL_DIR$: -DUSER_INSTALL_DIR=...);
 * a variable without one is left as it is.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZeroGas {
    private static final ZeroGas instance = new ZeroGas();
    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)\\$");

    public static ZeroGas a() {
        return instance;
    }

    public String substitute(String s) {
        return s == null ? null : VARIABLE.matcher(s).replaceAll(
                m -> Matcher.quoteReplacement(System.getProperty(m.group(1), m.group())));
    }
}
