/*
 * Applet entry point that, on the event-dispatching thread, turns the "config" and "claus"
 * parameters into absolute URIs, reads "server", and adds a MenuItemChooser built from them; any
 * failure is printed and leaves the applet without that panel.
 */
import java.net.URI;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Classe que gestiona l'applet per a la votació
 */
public class ElectionApplet extends JApplet {

    @Override
    public void init() {
        // Execute a job on the event-dispatching thread.
        try {

            // invokeAndWait makes init return only after run has finished building the panel.
            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    URI config = null;
                    URI claus = null;
                    String server = null;
                    try {
                        // A missing parameter gives null, so the URI constructor throws and
                        // control goes to the catch below.
                        config = new URI(getParameter("config"));
                        if (!config.isAbsolute()) {
                            config = new URI(getCodeBase().toString().concat(getParameter("config")));
                        }
                        claus = new URI(getParameter("claus"));
                        if (!claus.isAbsolute()) {
                            claus = new URI(getCodeBase().toString().concat(getParameter("claus")));
                        }
                        server = getParameter("server");
                        ElectionApplet.this.add(new MenuItemChooser(config, claus, server));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Reached only on interruption or an Error from run, since run catches its own
            // exceptions.
            System.err.println("createGUI didn't complete successfully");
        }
    }
}
