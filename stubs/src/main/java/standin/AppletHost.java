/*
 * Stand-in for the web browser that hosts the client as an applet. It does the browser's part and no
 * more: it reads name=value parameters from its command line (as a page's <param> tags), hands them
 * to the applet through an AppletStub, puts the applet in a window and calls init() and start() as a
 * browser does; start() is called again when the window is restored, stop() when it is minimised.
 * The parameter "code" names the applet class (default start.Appx).
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {
    private final Map<String, String> params = new HashMap<>();
    private final Applet applet;
    private final JFrame frame;
    private boolean active;

    public AppletHost(String[] args) throws ReflectiveOperationException {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                params.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                params.put(arg, "");
            }
        }
        String code = params.getOrDefault("code", "start.Appx");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        frame = new JFrame(code);
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowDeiconified(WindowEvent e) {
                applet.start();
            }

            public void windowIconified(WindowEvent e) {
                applet.stop();
            }

            public void windowClosed(WindowEvent e) {
                active = false;
                applet.stop();
                applet.destroy();
            }
        });
    }

    /** Loads the page: init, show, start. */
    public void load() {
        applet.init();
        frame.setSize(intParam("width", 800), intParam("height", 600));
        frame.setVisible(true);
        active = true;
        applet.start();
    }

    public Applet getApplet() {
        return applet;
    }

    private int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The working folder, where a browser gives the page's own URL.
     */
    public URL getDocumentBase() {
        try {
            return Paths.get("").toAbsolutePath().toUri().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    /**
     * Names match case-sensitively here; a browser matches parameter names ignoring case.
     */
    public String getParameter(String name) {
        return params.get(name);
    }

    /**
     * Null here, unlike a browser, so an applet calling showDocument through it fails.
     */
    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
        frame.setSize(width, height);
    }

    public static void main(String[] args) throws Exception {
        new AppletHost(args).load();
    }
}
