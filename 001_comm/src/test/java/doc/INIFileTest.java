/*
 * Writes an INI file into a temporary directory, then reads it back through INIFile's string and
 * integer lookups. It covers keys before any section, comment lines, padded section headers,
 * trailing semicolon comments, values that are not numbers and blank lines. A second INIFile on a
 * path that does not exist must answer every lookup with the caller's default.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** INIFile reads sections, keys and comments as its comments say. */
class INIFileTest {
    @TempDir
    Path dir;

    @Test
    void sectionsKeysAndComments() throws Exception {
        // "[NotASection]" follows a semicolon on a value line, so it must not open a section,
        // while "[Colors];[x]" still opens colors.
        Path file = Files.writeString(dir.resolve("login.ini"), String.join("\n",
                "Top=first", "; Comment=no", "  [ Login ]  ", "  User = Demo User ; who logs in",
                "Port=8060", "Rows=many", "=nokey", "look=web;[NotASection]", "[Colors];[x]", "user=other",
                "", "after=blank", ""));
        INIFile ini = new INIFile(file.toString());
        // A key above every section is found under the section name "null", and key names are
        // matched in lowercase, so "Top" is read as "top".
        assertEquals("first", ini.getPrivateProfileString("null", "top", "-"));
        assertEquals("-", ini.getPrivateProfileString("null", "; comment", "-"));
        // The raw value " Demo User ; who logs in" gives "Demo User": the text from the semicolon
        // on is dropped and the rest is trimmed.
        assertEquals("Demo User", ini.getPrivateProfileString("login", "user", "-"));
        assertEquals("-", ini.getPrivateProfileString("Login", "User", "-"), "lookups take lowercase names");
        assertEquals(8060, ini.getPrivateProfileInt("login", "port", 1));
        // "many" is not a number, so the default 21 comes back, just as 80 does for the absent key
        // cols.
        assertEquals(21, ini.getPrivateProfileInt("login", "rows", 21));
        assertEquals(80, ini.getPrivateProfileInt("login", "cols", 80));
        assertEquals("-", ini.getPrivateProfileString("login", "", "-"));
        assertEquals("web", ini.getPrivateProfileString("login", "look", "-"));
        assertEquals("other", ini.getPrivateProfileString("colors", "user", "-"));
        assertEquals("blank", ini.getPrivateProfileString("colors", "after", "-"), "a blank line is skipped");

        // Constructing INIFile on a missing file throws nothing.
        INIFile none = new INIFile(dir.resolve("missing.ini").toString());
        assertEquals(3, none.getPrivateProfileInt("login", "port", 3));
        assertEquals("d", none.getPrivateProfileString("login", "user", "d"));
    }
}
