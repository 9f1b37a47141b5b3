/*
 * Starts the LordeLin.applet class through AppletHost and takes the applet from the showing frame.
 * A Robot then samples screen pixels to check for magenta at the middle and not at the left edge,
 * which needs a real display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DemoAppletTest {

	@Test
	public void paintDrawsOnTheMagentaWindow() throws Exception {
		AppletHost.main(new String[] {"LordeLin.applet"});
		Component applet = null;
		for (Window w : Window.getWindows())
			if (w.isShowing())
				applet = ((JFrame) w).getContentPane().getComponent(0);
		Robot robot = new Robot();
		robot.waitForIdle();
		// waitForIdle only empties the event queue, and the pause gives painting time to reach the
		// screen.
		robot.delay(1000);
		Point at = applet.getLocationOnScreen();
		assertEquals(Color.MAGENTA, robot.getPixelColor(at.x + 500, at.y + 400));
		// the left side of its rectangle
		assertNotEquals(Color.MAGENTA, robot.getPixelColor(at.x + 10, at.y + 400));
		// dispose rather than closing the window, because the frame's EXIT_ON_CLOSE would end the
		// test JVM.
		SwingUtilities.getWindowAncestor(applet).dispose();
	}
}
