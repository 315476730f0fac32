/*
 * Stand-in for the installer's ExpandToDiskInterface: what every expander does.
 */
package com.zerog.util.expanders;

import java.io.IOException;
import java.io.InputStream;

public interface ExpandToDiskInterface {
    void a(ExpandListener listener);

    /** Expands the archive read from in (named sourceName) into destName in the folder destPath. */
    void a(InputStream in, String destPath, String destName, String sourceName) throws IOException;

    /** Whether the expander keeps running outside and must be quit when the installer ends. */
    boolean a();

    /** Quits the expander: an expansion still running stops. */
    void b();
}
