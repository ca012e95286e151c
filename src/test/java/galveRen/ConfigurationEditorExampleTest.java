/*
 * Starts the inbag editor twice on one file in a temporary folder. It checks that a value set and
 * saved with OK in the first window shows in the second.
 */
package galveRen;

import static galveRen.SwtTestSupport.button;
import static galveRen.SwtTestSupport.click;
import static galveRen.SwtTestSupport.find;
import static galveRen.SwtTestSupport.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resources.CustomSpinner;

class ConfigurationEditorExampleTest {

	@Test
	void savedPayloadIsWrittenAndShownOnTheNextStart(@TempDir Path folder) throws Throwable {
		String[] args = { "inbag", folder.resolve("inbag.pdt").toString() };
		whenOpen(() -> ConfigurationEditorExample.main(args), shell -> {
			find(shell, CustomSpinner.class).get(1).setSelection(40);
			click(button(shell, "OK"));
		});
		// The file exists now, so this start reads the saved payload instead of taking a new
		// configuration.
		whenOpen(() -> ConfigurationEditorExample.main(args), shell -> {
			assertEquals(40, find(shell, CustomSpinner.class).get(1).getSelection());
			click(button(shell, "Cancel"));
		});
	}
}
