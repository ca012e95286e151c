package galveRen;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.function.Executable;

/** Drives a window that blocks in its own event loop, as a user would. */
public class SwtTestSupport {

	/** Runs open and, once its window is shown, the actions on that window. A window that the
	 * actions leave open is disposed, so no test waits on it. */
	public static void whenOpen(Executable open, Consumer<Shell> actions) throws Throwable {
		Display display = Display.getDefault();
		Throwable[] failure = new Throwable[1];
		display.asyncExec(() -> {
			Shell shell = display.getShells()[display.getShells().length - 1];
			try {
				actions.accept(shell);
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				if (!shell.isDisposed()) {
					shell.dispose();
				}
			}
		});
		open.execute();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** The widgets of the class under root, in the order they were made. */
	public static <T> ArrayList<T> find(Composite root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite)child, type));
			}
		}
		return found;
	}

	public static Button button(Shell shell, String text) {
		for (Button button : find(shell, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/** Clicks the button: a check box toggles first, a radio button becomes selected. */
	public static void click(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		} else if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}
}
