package doc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 21: without its native print library LocalPrint answers false and calls no native code. */
class LocalPrintTest {
    @Test
    void withoutTheNativeLibrary() {
        assertFalse(LocalPrint.showPrintSetupDialog());
        assertFalse(LocalPrint.submitPrintRequest("-p printer file.txt"));
        // documented: true even when the library could not be loaded (and no UnsatisfiedLinkError)
        assertTrue(LocalPrint.startWindowsDocument("file.txt"));
        assertFalse(LocalPrint.submitPrintRequest("again"));
    }
}
