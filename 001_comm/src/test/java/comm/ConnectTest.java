/*
 * Runs the client against a scripted engine and checks the login: the options it sends, the first
 * screen, the window title, and the status text for each way a connection can fail. SCREEN is the
 * engine script that all three tests share; the local test passes it to a launcher script instead
 * of to EngineRun.
 */
package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** Remote login; the local engine the client starts itself. */
class ConnectTest {
    static final String SCREEN = "init\nattach\ntext 2 2 Welcome\nshow SHOW+WAIT 2 2\n";

    @TempDir
    Path dir;

    @Test
    void remoteLoginRunsTheSession() throws Exception {
        EngineRun engine = EngineRun.start(dir, SCREEN);
        List<String> args = engine.clientArgs(dir);
        args.addAll(List.of("-application=DEM", "-database=XYZ", "-ptype=R", "-process=MENU", "-version=4"));
        ClientRun client = ClientRun.start(args);
        // The engine records the login line with its verdict. The -application, -database, -ptype,
        // -process and -version options appear in it as ap, db, type, process and vers.
        assertEquals("LOGIN user=demo ap=DEM db=XYZ type=R process=MENU vers=4 remap=0 -> accepted",
                engine.expect("LOGIN"));
        client.waitText(2, 2, "Welcome");
        assertEquals("APPX - 127.0.0.1:" + engine.port, ClientRun.edt(client.view::getTitle));
    }

    /** A failed login leaves the window up, the reason on its status line. */
    @Test
    void failedLoginsTellWhy() throws Exception {
        EngineRun engine = EngineRun.start(dir, SCREEN);
        List<String> args = engine.clientArgs(dir);
        // The fourth client argument is replaced with a wrong password, so the engine refuses the
        // login and the client stays up and shows the reason.
        args.set(3, "-password=wrong");
        assertEquals("Incorrect login information", ClientRun.start(args).view.getStatusText());
        assertTrue(engine.expect("LOGIN").endsWith("-> refused"));

        int free;
        // Opening and closing a server socket on port 0 leaves a port that nobody listens on
        // afterwards, so the client's connect is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        args.set(1, "-port=" + free);
        assertEquals("Connection refused by host", ClientRun.start(args).view.getStatusText());
        // The .invalid top-level domain never resolves, which gives the unknown host case.
        args.set(0, "-host=no-such-host.invalid");
        ClientRun client = ClientRun.start(args);
        assertEquals("Unknown Host error", client.view.getStatusText());
        assertTrue(client.view.isVisible());
    }

    @Test
    void localEngineIsStartedAndRunsTheSession() throws Exception {
        Path out = dir.resolve("engine.out");
        Path script = Files.writeString(dir.resolve("local.script"), SCREEN);
        // The launcher path is resolved from the working directory. Its -out option names the file
        // where the engine it starts writes its trace.
        String launcher = Paths.get("../stubs/engine.sh").toAbsolutePath().normalize() + " -out=" + out;
        List<String> args = new ArrayList<>(List.of("-mode=local", "-pathname=" + launcher + " " + script,
                "-cache=" + dir, "-title=$(pathname)"));
        ClientRun client = ClientRun.start(args);
        client.waitText(2, 2, "Welcome");
        assertTrue(Files.readAllLines(out).get(0).startsWith("INIT reply=3"));
        // In -title, $(pathname) expands to the whole -pathname value, which is the launcher and
        // the script together.
        assertEquals(launcher + " " + script, ClientRun.edt(client.view::getTitle));

        args.set(1, "-pathname=" + dir.resolve("no-engine.sh"));
        assertEquals("Connection refused by host", ClientRun.start(args).view.getStatusText());
    }
}
