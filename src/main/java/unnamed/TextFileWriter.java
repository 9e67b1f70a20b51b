/*
 * Listener that, once a file is chosen, writes the string given at construction into that file as
 * ISO-8859-1 text, replacing its existing contents.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public final class TextFileWriter implements FileOpenListener {
	private String content;

	public TextFileWriter(String string) {
		content = string;
	}

	public final void onFileChosen(File file) {
		PrintWriter printWriter = null;
		try {
			printWriter = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file),
							"ISO-8859-1")));
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		// Opening the file failed; the error was already reported
		if (printWriter == null) {
			return;
		}
		printWriter.print(content);
		// Closing flushes the buffered writer; without it the text may never reach the file.
		printWriter.close();
	}
}
