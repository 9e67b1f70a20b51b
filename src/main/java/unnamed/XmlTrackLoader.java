/*
 * Loads an XML track file by streaming it through a SAX parser. A GpxTrackHandler built around
 * this loader handles the parse events. onFileChosen simply delegates to loadFile.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class XmlTrackLoader extends AbstractLoader
{
    private boolean validating;
    private boolean namespaceAware;
    

    public XmlTrackLoader()
    {
        // The defaults are validating true and namespace awareness false. Both go to the handler,
        // not to the parser factory.
        this(true, false);
    }

    private XmlTrackLoader(boolean validating, boolean namespaceAware)
    {
        super();
        this.validating = validating;
        this.namespaceAware = namespaceAware;
    }

    
    public final void loadFile(File f)
    {
        // skip a UTF-8 byte order mark if present, else reopen the file from the start
        try (InputStream is = new FileInputStream(f)) {
            int b1 = is.read();
            // Each byte is read only if the one before it matched. A file without the mark may
            // already have lost up to three bytes, so it is reopened.
            int b2 = ((b1==0xEF) 
                ? is.read() 
                : 0);
            int b3 = ((b2 == 0xBB) 
                    ? is.read() 
                    : 0);
            
            InputSource is2 = (b3 == 0xBF) 
                ? new InputSource(is) 
                : new InputSource(new FileInputStream(f));
            parseSource(is2);
            // Closes the stream that was parsed, which is the second FileInputStream when the file
            // was reopened; the try block closes the first.
            is2.getByteStream().close();
        
        } catch ( IOException e) {
            e.printStackTrace();
        }
    }

    public final void onFileChosen(File f)
    {
        loadFile(f);
    }

    private void parseSource(InputSource is2)
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try
        {
            // external entities are never resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            SAXParser saxParser = spf.newSAXParser();
            GpxTrackHandler handler = new GpxTrackHandler(this, this.validating, this.namespaceAware);
            
            saxParser.parse(is2, handler);

        } catch (Exception ee)
        {
            // Parse errors are printed and not rethrown, so loadFile returns normally on a
            // malformed file.
            ee.printStackTrace();
        }
    }

    
}
