/*
 * Checks the opening exchange: the version reply, the common features, the attach size taken from
 * -rows and -cols, and the keymap acknowledgment. It also checks how the engine's pid reaches the
 * window title and how its language line sets the yes/no checks.
 */
package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** Init, feature exchange, attach, keymaps, process id and language. */
class SessionStartTest {
    @TempDir
    Path dir;

    @Test
    void sessionStartNegotiatesWithTheEngine() throws Exception {
        EngineRun engine = EngineRun.start(dir, String.join("\n",
                "init", "features 0x00014000", "attach", "keymap 1 VK_F5 0 305", "pid 4242",
                "lang DEU j n J N", "text 2 2 Hallo", "show SHOW+WAIT 2 2", ""));
        List<String> args = engine.clientArgs(dir);
        // The title template's $(user), $(host), $(port) and $(pid) are filled in. The pid only
        // arrives later from the engine, hence the wait below.
        args.addAll(List.of("-rows=22", "-cols=70", "-title=$(user)@$(host):$(port) pid $(pid)"));
        ClientRun client = ClientRun.start(args);
        assertEquals("INIT reply=3 version=4", engine.expect("INIT"));
        assertTrue(engine.expect("FEATURES").endsWith("common=0x00014000"));
        assertEquals("ATTACH rows=22 cols=70 min=22x70 max=22x70", engine.expect("ATTACH"));
        engine.expect("KEYMAP id=1 ack=1");
        ClientRun.waitFor("the pid in the title", () -> client.view.getTitle().equals(
                "demo@127.0.0.1:" + engine.port + " pid 4242"));
        client.waitText(2, 2, "Hallo");
        // The lang line gives j and J as yes and n as no; y is not in it and is not taken as yes.
        assertTrue(client.view.isLogYes((byte) 'j') && client.view.isLogYes((byte) 'J'));
        assertTrue(client.view.isLogNo((byte) 'n') && !client.view.isLogYes((byte) 'y'));
    }
}
