package doc;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Without its native print library LocalPrint answers false and calls no native code. */
class LocalPrintTest {
    @Test
    void withoutTheNativeLibrary() {
        assertFalse(LocalPrint.showPrintSetupDialog());
        assertFalse(LocalPrint.submitPrintRequest("-p printer file.txt"));
        assertFalse(LocalPrint.startWindowsDocument("file.txt"));  // and no UnsatisfiedLinkError
        // A second call after the library failed to load still answers false and does not throw.
        assertFalse(LocalPrint.submitPrintRequest("again"));
    }
}
