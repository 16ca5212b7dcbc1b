/*
 * Stand-in for the browser (or Java Web Start) host, which no longer exists: puts the applet in a
 * Frame, answers getParameter from the system properties of the same name, calls init() and
 * start(), then each public method named on the command line with its arguments, prints the
 * result with GetErrorCode()/GetErrorContent(), waits for dialogs left open, calls stop() and
 * exits. Several calls are separated by "+". With "ax" first, the calls go to a new axFendeTra;
 * with a class name first, that applet runs until its window is closed.
 *
 *   java -jar target/security.jar GetUserDN + SignData hello SHA256 ""
 *   java -jar target/security.jar ax GetUserDN
 *   java -jar target/security.jar com.fendetra.jws.cert.storage.handphone.UbikeyJavaTesterMainUI
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fendetra.jws.app.CC_MultiBrowserApplet;
import com.fendetra.jws.app.axFendeTra;

public class AppletHost {

	public static void main(String[] args) throws Exception {
		List<String> argList = new ArrayList<String>(Arrays.asList(args));
		Object target;
		CC_MultiBrowserApplet applet = null;
		Frame frame = null;
		if (!argList.isEmpty() && argList.get(0).equals("ax")) {
			argList.remove(0);
			target = new axFendeTra();
		} else if (!argList.isEmpty() && argList.get(0).contains(".")) {
			// another applet class, such as the phone's test applet: it runs until its window is closed
			startApplet((Applet) Class.forName(argList.get(0)).getDeclaredConstructor().newInstance());
			return;
		} else {
			applet = startApplet();
			frame = (Frame) applet.getParent();
			target = applet;
		}
		int status = 0;
		while (!argList.isEmpty()) {
			int end = argList.indexOf("+");
			List<String> call = argList.subList(0, end < 0 ? argList.size() : end);
			status = invoke(target, call.get(0), call.subList(1, call.size()).toArray(new String[0]));
			call.clear();
			if (!argList.isEmpty()) {
				argList.remove(0);
			}
		}
		// Some calls leave dialogs that do not block (the issue dialogs) open: wait until they close.
		while (dialogShowing()) {
			Thread.sleep(200);
		}
		if (applet != null) {
			applet.stop();
			frame.dispose();
		}
		System.exit(status);
	}

	public static CC_MultiBrowserApplet startApplet() {
		return (CC_MultiBrowserApplet) startApplet(new CC_MultiBrowserApplet());
	}

	/** The applet in a shown Frame (closing it exits), its parameters answered from the system properties, initialised and started. */
	static Applet startApplet(Applet applet) {
		applet.setStub(new AppletStub() {
			// Always active here, whereas a browser's stub reports active only between start() and
			// stop().
			public boolean isActive() { return true; }
			// Null here, where a browser gives the page's and the code's URLs.
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			// Parameters come from system properties, not from the applet tag's param elements.
			public String getParameter(String name) { return System.getProperty(name); }
			// No AppletContext here, unlike a browser, which always supplies one.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame(applet.getClass().getSimpleName());
		frame.add(applet);
		frame.setSize(300, 100);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
		return applet;
	}

	static boolean dialogShowing() {
		for (Window window : Window.getWindows()) {
			if (window instanceof Dialog && window.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Calls the public method of that name and number of arguments; 0, or 1 when there is none. */
	static int invoke(Object target, String name, String[] args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(name) || types.length != args.length) {
				continue;
			}
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				if (types[i] == int.class) {
					values[i] = Integer.valueOf(args[i]);
				} else if (types[i] == boolean.class) {
					values[i] = Boolean.valueOf(args[i]);
				} else if (types[i] == byte[].class) {
					values[i] = args[i].getBytes("UTF-8");
				} else {
					values[i] = args[i];
				}
			}
			Object result = m.invoke(target, values);
			System.out.println(name + " = " + result);
			System.out.println("GetErrorCode = " + target.getClass().getMethod("GetErrorCode").invoke(target));
			System.out.println("GetErrorContent = " + target.getClass().getMethod("GetErrorContent").invoke(target));
			return 0;
		}
		System.out.println("no public method " + name + " with " + args.length + " arguments");
		return 1;
	}
}
