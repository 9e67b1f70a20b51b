/*
 * Asks the user where to save a file in a given format, then hands the chosen file to a listener.
 * The format index selects, from two parallel 13-entry tables, the allowed suffixes and the key
 * used for preferences and the filter label. The last path saved is stored per format and reopens
 * the chooser there next time.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public final class FileExporter
{
	/**
	 * Row order must match FORMAT_KEYS; the first suffix of a row is the one appended by default.
	 */
	public static final String[][] EXTENSIONS_BY_FORMAT=new String[][]
	{
		new String[]{ "gpx" },
		new String[]{ "maps" },
		new String[]{ "jpg","jpeg" },
		new String[]{ "sbn" },
		new String[]{ "txt","nmea" },
		new String[]{ "sbp" },
		new String[]{ "regatta" },
		new String[]{ "ubx" },
		new String[]{ "vrun" },
		new String[]{ "html","htm" },
		new String[]{ "colors" },
		new String[]{ "vcc" },
		new String[]{ "srt" }
	};


	public static final String[] FORMAT_KEYS=new String[] { "gpx","mapsFiles","jpg","sbn","nmea","sbp","regatta",
																												 "ubx","virtualRuns","html","colors","vcc","srt" };

	public static void export(final FileOpenListener importer,final int format,final boolean delayed)
	{
		// When delayed, the dialog and export run on a new thread and this call returns at once.
		if(delayed==true)
		{
			final Thread thread=new Thread()
			{
				public final void run()
				{
					FileExporter.exportFile(importer,format);
				}
			};

			thread.start();
		}
		else
			exportFile(importer,format);
	}

	public static void exportFile(final FileOpenListener loader,final int format)
	{
		// An empty default path starts the chooser in its default directory.
		final String historyPath=MainWindow.prefs.get(FORMAT_KEYS[format],"");
		final JFileChooser fileChooser=new JFileChooser(historyPath);

		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

		final ExtensionFileFilter filter=new ExtensionFileFilter(EXTENSIONS_BY_FORMAT[format],Messages.getString(FORMAT_KEYS[format]));
		fileChooser.addChoosableFileFilter(filter);

		if(fileChooser.showSaveDialog(null)==JFileChooser.APPROVE_OPTION)
		{
			final JProgressBar progressBar=new JProgressBar();
			progressBar.setIndeterminate(true);
			progressBar.setString(Messages.getString("workInProgress"));
			progressBar.setStringPainted(true);
			final JWindow window=new JWindow();
			window.setContentPane(progressBar);
			window.pack();
			window.setLocation(200,200);
			window.setSize(300,80);
			// The progress window stays up during the listener call and is disposed once the
			// chosen-file branch ends.
			window.show();

			File file=fileChooser.getSelectedFile();
			if(file!=null&&file.getName().length()>0)
			{
				if(filter.accepts(file.getName())==false)
					if(file.getName().indexOf('.')<0)
						file=new File(file.getPath()+"."+EXTENSIONS_BY_FORMAT[format][0]);
					else
					{

						String acceptedSuffixes=EXTENSIONS_BY_FORMAT[format][0];
						for(int i=1; i<EXTENSIONS_BY_FORMAT[format].length; i++)
							acceptedSuffixes+=" , ."+EXTENSIONS_BY_FORMAT[format][i];

						MainWindow.showError(Messages.getString("suffixError")+" ."+acceptedSuffixes);
						file=null;
					}

				if(file!=null)
				{

					loader.onFileChosen(file);

					final String newPath=file.getAbsolutePath();

					// The full file path is stored, so the next chooser opens at that file.
					MainWindow.prefs.put(FORMAT_KEYS[format],newPath);
					FileHistory.recordRecentFile(newPath,FileHistory.historyIndices[format]);
				}


			}
			else
			{
				JOptionPane.showMessageDialog(null,"Problème de nom de fichier","info",JOptionPane.ERROR_MESSAGE);
			}
			window.dispose();
		}
	}
}
