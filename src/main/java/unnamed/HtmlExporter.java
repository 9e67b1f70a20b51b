/*
 * Exports every item of the "map" layer into the chosen file as ISO-8859-1 text, one after another
 * with no separator. An item with a null label contributes its getDescription() text. An item with
 * a non-null label is treated as a URL: its content is downloaded into a numbered .gif file beside
 * the output, and the item's describe() text is written with that image's bare file name. The
 * output path minus its last five characters, for example "/data/race.html" giving "/data/race",
 * is the stem for both the image paths and the image names.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public final class HtmlExporter 
	implements FileOpenListener
{
	
	/**
	 * The same list object as the layer's items field at construction; every element is cast to
	 * ImageOverlay when exporting.
	 */
	private ArrayList points;

	public HtmlExporter(TrackModel source){
		this.points = source.getLayer("map").items;
	}
	
	/* implements FileOpenListener */
	
	public final void onFileChosen(
		final File file)
	{
		PrintWriter out = null;
		try
		{
			// Opening fails before anything is written; the catch below reports it and returns, so
			// no images are downloaded either.
			out = new PrintWriter(
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
						file), "ISO-8859-1")));
		}
		catch (final IOException exception)
		{
			exception.printStackTrace();
			MainWindow.showMessage("probl\u00e8me d'acc\u00e8s au fichier pour la sauvegarde");
			return;
		}
		
		final String fileName = file.getAbsolutePath();
		// Drops exactly five characters, sized for an extension like ".html"; a shorter or longer
		// extension shifts the stem.
		final String htmlFileURLString = fileName.substring(0,
			fileName.length() - 5);
		final String imagesURLString;
		// Keeps only the part after the last separator, e.g. "race" from "/data/race", so image
		// references in the output are relative to its own folder.
		imagesURLString = htmlFileURLString.substring(htmlFileURLString
			.lastIndexOf(System.getProperty("file.separator")) + 1);
		
		for(int i=0; i<points.size(); i++){
			final ImageOverlay point=(ImageOverlay)points.get(i);
			if(point.label != null){
				try{
					final URL url=new URL(point.label);
					final URLConnection conn=url.openConnection();
					final InputStream in = conn.getInputStream();
				      BufferedInputStream bis = new BufferedInputStream(in);
				      // Images are numbered from 1 by list position: the item at index 0 goes to
				      // "/data/race1.gif" and is referenced as "race1.gif".
				      FileOutputStream fos = new FileOutputStream(htmlFileURLString + (i+1) + ".gif");
				      BufferedOutputStream out2 = new BufferedOutputStream(fos);
				      int b;
				      while ((b = bis.read()) != -1) {
				        out2.write(b);
				      }
				      out2.flush();
				}catch (final Exception ex){
					ex.printStackTrace();
				}
			}
			if(point.label == null){
				out.print(point.getDescription());
			}else{
				out.print(point.describe(imagesURLString + (i+1) + ".gif"));
			}
		}
		out.flush();
		out.close();
	}
}
