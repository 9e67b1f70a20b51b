package unnamed;

import java.io.File;

/**
 * Keeps the file chosen in a file dialog, for the callers that use it right after the dialog.
 */
public final class FileHolder implements FileOpenListener {
	public File file;

	public final void onFileChosen(File file) {
		this.file = file;
	}
}
