package com.fendetra.jws;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: drives the program's dialogs from a background thread, as a user would. Each step
 * waits (up to 20 s) for a showing window it fits, newest first, and acts on it on the event
 * thread (presses are posted to run after it, so a press that opens a modal dialog does not hold
 * the driver); the steps run in order. Start it before the call that opens the dialogs:
 *
 * <pre>
 * DialogDriver driver = DialogDriver.drive(DialogDriver.password("secret123"));
 * String dn = applet.GetUserDN();
 * driver.finish();
 * </pre>
 *
 * Message boxes (JOptionPane) that a {@link #message()} or {@link #answer(int)} step closes are
 * recorded in {@link #messages}.
 */
public class DialogDriver extends Thread {

	/** Acts on the window and returns true, or returns false when the window does not fit. */
	public interface Step {
		boolean act(Window window, DialogDriver driver) throws Exception;
	}

	/**
	 * The list is synchronized because steps add to it on the event thread and the test reads it
	 * after finish.
	 */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private final Step[] steps;
	/**
	 * These are volatile because only the driver thread writes them and finish reads them on the
	 * test thread.
	 */
	private volatile Throwable failure;
	private volatile int done;

	private DialogDriver(Step[] steps) {
		this.steps = steps;
		// The thread is a daemon, so a driver stuck waiting does not keep the JVM from exiting.
		setDaemon(true);
	}

	public static DialogDriver drive(Step... steps) {
		DialogDriver driver = new DialogDriver(steps);
		driver.start();
		return driver;
	}

	public void run() {
		try {
			for (final Step step : steps) {
				// Each step gets its own 20 s allowance, restarted after the previous step acts.
				long deadline = System.currentTimeMillis() + 20000;
				// This is an array because the Runnable on the event thread can't assign a local
				// of this thread.
				final boolean[] acted = { false };
				while (!acted[0]) {
					if (System.currentTimeMillis() > deadline) {
						throw new AssertionError("no window for step " + (done + 1) + " of " + steps.length);
					}
					// The sleep comes before each try, giving a press posted by the previous step
					// time to open its window.
					Thread.sleep(150);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							Window[] windows = Window.getWindows();
							// Newest windows come first, so a dialog opened over another is tried
							// before it. The loop stops at the first window that fits.
							for (int i = windows.length - 1; i >= 0 && !acted[0]; i--) {
								try {
									acted[0] = windows[i].isShowing() && step.act(windows[i], DialogDriver.this);
								} catch (Exception e) {
									// The exception is wrapped so invokeAndWait rethrows it here
									// as an InvocationTargetException, ending the run as a
									// failure.
									throw new RuntimeException(e);
								}
							}
						}
					});
				}
				done++;
			}
		} catch (Throwable t) {
			failure = t;
			// Closes the dialogs left open, so that the call waiting on them returns and the
			// test reports the failed step.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (Window window : Window.getWindows()) {
						if (window instanceof Dialog && window.isShowing()) {
							System.err.println("DialogDriver closes " + ((Dialog) window).getTitle());
							window.dispose();
						}
					}
				}
			});
		}
	}

	/** The result of the call, with the steps driven on the dialogs it opens. */
	public static <T> T during(Callable<T> call, Step... steps) throws Exception {
		// The driver is started before the call, since the call blocks until its modal dialogs
		// close.
		DialogDriver driver = drive(steps);
		T result = call.call();
		driver.finish();
		return result;
	}

	/** Waits for every step to be done; throws what went wrong. */
	public void finish() throws Exception {
		// A driver still alive after 30 s has not finished its steps.
		join(30000);
		if (failure != null) {
			// done + 1 is the step that was waiting or acting when it failed.
			throw new AssertionError("dialog step " + (done + 1) + " failed: " + failure, failure);
		}
		if (isAlive()) {
			throw new AssertionError("dialog steps not done: " + done + " of " + steps.length);
		}
	}

	/** Types the password into the window's password field and presses its "확인" button. */
	public static Step password(final String password) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) {
				List<JPasswordField> fields = find(window, JPasswordField.class);
				AbstractButton ok = button(window, "확인");
				if (fields.isEmpty() || ok == null) {
					return false;
				}
				fields.get(0).setText(password);
				later(ok);
				return true;
			}
		};
	}

	/** Types the texts into the window's showing, editable text fields, in order. */
	public static Step fill(final String... texts) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) {
				List<JTextComponent> fields = new ArrayList<JTextComponent>();
				for (JTextComponent field : find(window, JTextComponent.class)) {
					if (field.isEditable()) {
						fields.add(field);
					}
				}
				// Too few editable fields means this is not the window, so the step waits for
				// another.
				if (fields.size() < texts.length) {
					return false;
				}
				for (int i = 0; i < texts.length; i++) {
					fields.get(i).setText(texts[i]);
				}
				return true;
			}
		};
	}

	/** Presses the showing, enabled button with this text (or icon description, such as "media_mobile_off"). */
	public static Step click(final String text) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) {
				AbstractButton button = button(window, text);
				if (button == null) {
					return false;
				}
				later(button);
				return true;
			}
		};
	}

	/** Selects the first table row that holds a cell containing the text. */
	public static Step row(final String text) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) {
				for (JTable table : find(window, JTable.class)) {
					for (int r = 0; r < table.getRowCount(); r++) {
						for (int c = 0; c < table.getColumnCount(); c++) {
							if (String.valueOf(table.getValueAt(r, c)).contains(text)) {
								table.setRowSelectionInterval(r, r);
								return true;
							}
						}
					}
				}
				return false;
			}
		};
	}

	/** Chooses the file in a file chooser and approves it. */
	public static Step chooseFile(final java.io.File file) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) {
				List<JFileChooser> choosers = find(window, JFileChooser.class);
				if (choosers.isEmpty()) {
					return false;
				}
				final JFileChooser chooser = choosers.get(0);
				chooser.setSelectedFile(file);
				// Approval is posted to a later event, as the chooser's show call may block until
				// it closes.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						chooser.approveSelection();
					}
				});
				return true;
			}
		};
	}

	/** The step, on a dialog with this title only: for a window that has buttons like an older one's. */
	public static Step in(final String title, final Step step) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) throws Exception {
				// The title check runs first, so the inner step never acts on another window.
				return window instanceof Dialog && title.equals(((Dialog) window).getTitle()) && step.act(window, driver);
			}
		};
	}

	/** Records the message of a message box and closes it with OK. */
	public static Step message() {
		return answer(JOptionPane.OK_OPTION);
	}

	/**
	 * Records the message of a message or confirm box and closes it with the option. JOptionPane
	 * resets its value when its dialog's "shown" event arrives; an answer given before that event
	 * is set again after the reset, so that it does not read as a closed box.
	 */
	public static Step answer(final int option) {
		return new Step() {
			public boolean act(Window window, DialogDriver driver) {
				List<JOptionPane> panes = find(window, JOptionPane.class);
				if (panes.isEmpty()) {
					return false;
				}
				final JOptionPane pane = panes.get(0);
				driver.messages.add(String.valueOf(pane.getMessage()));
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// This listener puts the answer back each time the pane resets to
						// UNINITIALIZED_VALUE, as on its shown event.
						pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
							if (e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
								pane.setValue(Integer.valueOf(option));
							}
						});
						// The value is set after the listener is added, so a reset that arrives
						// later is undone too.
						pane.setValue(Integer.valueOf(option));
					}
				});
				return true;
			}
		};
	}

	/**
	 * Presses the button once the current event is done: a press that opens a modal dialog does
	 * not return until that dialog closes, and the driver must be free to work on it.
	 */
	public static void later(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton button : find(root, AbstractButton.class)) {
			boolean icon = button.getIcon() instanceof ImageIcon && text.equals(((ImageIcon) button.getIcon()).getDescription());
			// Disabled buttons never match, so a step waits until the button is enabled.
			if ((text.equals(button.getText()) || icon) && button.isEnabled()) {
				return button;
			}
		}
		return null;
	}

	/** The showing components of the type under root, in tree order. */
	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// A hidden component is skipped along with everything under it.
			if (!c.isShowing()) {
				continue;
			}
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
