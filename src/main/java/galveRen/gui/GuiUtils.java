/*
 * Builds SWT widgets in one call each. Every add method creates the widget in the given composite,
 * sets its text where it has one and gives it GridData, so the composite needs a GridLayout, as
 * the groups made here have. WindowProperties holds a window's unsaved-changes flag and calls its
 * subclass whenever that flag turns on. The other helpers measure a button width, centre a shell,
 * turn a stack trace into text and select the combo item that matches its text.
 */
package galveRen.gui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import resources.CustomSpinner;

/** Helpers that the windows share to make their widgets the same way.
 */
public class GuiUtils {

	/** Whether a window holds changes that are not saved yet.
	 */
	public static abstract class WindowProperties {
		private boolean modified = false;

		public boolean isModified() {
			return modified;
		}

		/** Marks the window modified or not; onModification is called when it becomes modified.
		 */
		public void setModified(boolean modified) {
			// This is computed before the assignment, while the old value is still there. So
			// onModification runs only on a change from false to true. Repeated setModified(true)
			// calls, such as one per keystroke from BusInfo, call it once until setModified(false)
			// resets the flag.
			boolean becomesModified = modified && !this.modified;
			this.modified = modified;
			// The flag is already set here, so onModification sees isModified() as true.
			if (becomesModified) {
				onModification();
			}
		}

		/** Called when the window becomes modified.
		 */
		protected abstract void onModification();
	}

	public static Group addGroupToComposite(String text, Composite composite, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int verticalSpan, int numColumns) {
		Group group = new Group(composite, style);
		group.setText(text);
		group.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		// The group lays out its own children in numColumns columns of unequal width. With 2, as
		// BusInfo uses, each label and its field share a row.
		group.setLayout(new GridLayout(numColumns, false));
		return group;
	}

	public static Label addLabelToComposite(String text, Composite composite, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int verticalSpan) {
		Label label = new Label(composite, style);
		label.setText(text);
		label.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		return label;
	}

	public static Combo addComboToComposite(Composite composite, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int verticalSpan) {
		Combo combo = new Combo(composite, style);
		combo.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		return combo;
	}

	/** Adds a spinner from 0 to maximum.
	 *
	 * @param shell - The window that holds the spinner.
	 */
	public static CustomSpinner addCustomSpinnerToComposite(int maximum, Shell shell, Composite composite, int style,
			int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		CustomSpinner spinner = new CustomSpinner(composite, style);
		// Only the maximum is set, so the minimum stays at Spinner's default of 0. A maximum of
		// 0xFF gives the range 0 to 255.
		spinner.setMaximum(maximum);
		spinner.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		return spinner;
	}

	public static Button addButtonToComposite(String text, String toolTipText, Composite composite, int style,
			int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		Button button = new Button(composite, style);
		button.setText(text);
		button.setToolTipText(toolTipText);
		button.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		return button;
	}

	/** The width of a dialog button in the shell's font: fifteen average characters.
	 */
	public static int getButtonWidth(Shell shell) {
		GC gc = new GC(shell);
		int width = (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth() * 15);
		// A GC holds a system resource and must be disposed once the measuring is done. With an
		// average width of 7.2 pixels, the result is round(108.0) = 108.
		gc.dispose();
		return width;
	}

	/** The location that centres the shell on the display.
	 */
	public static Point getMiddleLocation(Shell shell, Display display) {
		// This centres on the primary monitor, whichever monitor the shell is on. For bounds
		// 0,0,1920,1080 and a 400 by 300 shell, the location is (760, 390); integer division drops
		// any half pixel.
		Rectangle displayBounds = display.getPrimaryMonitor().getBounds();
		Point size = shell.getSize();
		return new Point(displayBounds.x + (displayBounds.width - size.x) / 2,
				displayBounds.y + (displayBounds.height - size.y) / 2);
	}

	public static String getStackTraceAsString(Exception exception) {
		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** Selects the combo's item that equals its text.
	 *
	 * @return whether the combo has such an item.
	 */
	public static boolean chooseComboItemByValue(Combo combo) {
		// indexOf looks for an item exactly equal to the text and gives -1 when there is none. In
		// that case the selection is left as it was.
		int index = combo.indexOf(combo.getText());
		if (index < 0) {
			return false;
		}
		combo.select(index);
		return true;
	}
}
