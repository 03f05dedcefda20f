package com.ibm.pdt.debugtool.profile;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the modal dialogs that the plug-in opens, the way a user answers them.
 */
public class Dialogs {

	/**
	 * Runs opener, which opens a modal dialog, and hands that dialog's shell to answer once it shows;
	 * answer must close it.
	 */
	public static void answer(Runnable opener, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		// Shells already open are recorded so that the poll answers only the dialog that opener
		// brings up.
		List<Shell> before = Arrays.asList(display.getShells());
		boolean[] done = { false };
		Throwable[] failure = { null };
		// Reruns every 50 ms until a new visible shell shows; the dialog's modal loop inside
		// opener keeps running these timers.
		Runnable poll = new Runnable() {
			public void run() {
				if (done[0])
					return;
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						done[0] = true;
						try {
							answer.accept(shell);
						} catch (Throwable t) {
							// A failing answer is kept and its shell closed, so opener can return
							// and the failure is reported from this thread.
							failure[0] = t;
							shell.close();
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		};
		// Must be scheduled before opener runs, because opener blocks in the modal loop until the
		// dialog closes.
		display.timerExec(50, poll);
		opener.run();
		boolean opened = done[0];
		// Stops a timer still pending when no dialog opened from rescheduling itself.
		done[0] = true;
		if (failure[0] != null)
			fail(failure[0]);
		if (!opened)
			fail("no dialog opened");
	}

	/** Lets ErrorDialog open, as it does outside the test harness, which turns it off. */
	public static void showErrorDialogs() {
		ErrorDialog.AUTOMATED_MODE = false;
	}

	/** Presses the button labelled text (mnemonics ignored). */
	public static void press(Shell shell, String text) {
		Button button = button(shell, text);
		assertNotNull(button, "button " + text);
		assertTrue(button.isEnabled(), "button " + text + " is enabled");
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** @return all the text shown by the labels of the shell */
	public static String labels(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : all(shell, Label.class))
			text.append(label.getText()).append('\n');
		return text.toString();
	}

	public static Button button(Composite parent, String text) {
		for (Button button : all(parent, Button.class))
			if (text.equals(button.getText().replace("&", "")))
				return button;
		return null;
	}

	/**
	 * Depth first, each parent before its children.
	 */
	public static <T extends Widget> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(all((Composite) child, type));
		}
		return found;
	}

	/** Lets the UI process pending events. */
	public static void flush() {
		// readAndDispatch returns false once the queue is empty.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}
}
