/*
 * Checks that the client answers an engine ping and passes a URL to the program named by -shell.
 */
package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** The ping is answered; a URL opens with the -shell command. */
class PingUrlTest {
    @TempDir
    Path dir;

    @Test
    void pingIsAnsweredAndUrlGoesToTheShell() throws Exception {
        Path got = dir.resolve("url.txt");
        // The script given as -shell writes its first argument to url.txt, followed by echo's
        // newline.
        Path shell = Files.writeString(dir.resolve("open.sh"), "#!/bin/sh\necho \"$1\" > '" + got + "'\n");
        shell.toFile().setExecutable(true);
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "attach", "ping",
                "url \"  http://example.com/a?b=1  \"", "text 2 2 Hi", "show SHOW+WAIT 2 2", ""));
        List<String> args = engine.clientArgs(dir);
        args.add("-shell=" + shell);
        ClientRun.start(args);
        assertEquals("PING code=0 success=0", engine.expect("PING"));
        ClientRun.waitFor("the shell to get the URL", () -> got.toFile().length() > 0);
        // The blanks around the URL in the engine script are gone by the time it reaches the
        // shell.
        assertEquals("http://example.com/a?b=1\n", Files.readString(got));
    }
}
