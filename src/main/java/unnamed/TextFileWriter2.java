/*
 * Writes a fixed string to whichever file is chosen, encoded as ISO-8859-1, replacing any existing
 * content.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public final class TextFileWriter2 implements FileOpenListener {

	private String text;
	
	public TextFileWriter2(String text) {
		this.text = text;
	}
	
	public final void onFileChosen(File file) {
		PrintWriter writer = null;
		
		try {
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1")));
		} catch(IOException e1) {
			// If opening fails, the trace is printed and nothing is written.
			e1.printStackTrace();
		}
		
		// the file could not be opened
		if(writer == null) return;
		
		writer.print(text);
		writer.close();
	}
}
