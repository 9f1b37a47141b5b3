/*
 * Runs an applet without a browser. main loads the class named by the first argument and makes
 * this object its stub. It calls init and start, then shows the applet in a 1000×700 frame built
 * on the Swing event thread. Arguments of the form name=value answer getParameter, and the working
 * folder, as a file URL, is both code base and document base.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Exemple d'amfitrió d'applets, que fa la part del navegador i res més:
 * java AppletHost <classe de l'applet> [nom=valor ...]
 * La carpeta actual és la base del codi i del document.
 */
public class AppletHost implements AppletStub {

	private final Map<String, String> params = new HashMap<String, String>();
	private final URL base;

	private AppletHost(String[] args) throws Exception {
		// Index 0 is the class name. The limit of 2 keeps any later '=' in the value, so
		// config=a=b maps config to a=b. An argument without '=' throws
		// ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
		for (int i = 1; i < args.length; i++) {
			String[] param = args[i].split("=", 2);
			params.put(param[0], param[1]);
		}
		base = Paths.get("").toAbsolutePath().toUri().toURL();
	}

	public static void main(final String[] args) throws Exception {
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletHost(args));
		applet.init();
		applet.start();
		// invokeAndWait returns only once the frame is visible, so a caller can look for the
		// window as soon as main returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(args[0]);
				// Closing the window ends the whole JVM.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(applet);
				frame.setSize(1000, 700);
				frame.setVisible(true);
			}
		});
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	/**
	 * There is no applet context, so applet code must not dereference this result.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
