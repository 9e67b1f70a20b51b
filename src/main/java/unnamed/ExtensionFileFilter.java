package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter keeping the directories and the files with one of the given extensions.
 */
public final class ExtensionFileFilter extends FileFilter {
	private String[] extensions;
	private String description;

	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	/** True when the file name ends with "." and one of the extensions (case ignored). */
	public final boolean accepts(String fileName) {
		String name = fileName.toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public final boolean accept(File file) {
		return file.isDirectory() || accepts(file.getName());
	}

	public final String getDescription() {
		String text = description + " (";
		for (int i = 0; i < extensions.length; i++) {
			text += (i > 0 ? ", " : "") + "*." + extensions[i];
		}
		return text + ")";
	}
}
