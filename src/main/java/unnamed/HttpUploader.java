/*
 * Sends a text payload to a fixed remote endpoint as one form field and collects the reply into a
 * local report string. send prefixes the payload with a header line built from formatID and
 * gpsArID, URL-encodes the whole packet, posts it, and then reads back what the server has
 * buffered.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * this class uploads the data to the remote server
 */
public final class HttpUploader {
  public static void send(String metaDatas,int formatID,String gpsArID) {
    // A null ID returns before any header is built or connection opened, so nothing is sent.
    if(gpsArID==null){
      return;
    }
   String result = "Results from sending your data to server :\n\n";
   // define the 1st line of the POST request
    String headerValue = new StringBuffer().append("header")
        .append("=")
        .append(formatID)
        .append("=")
        .toString();
    headerValue = new StringBuffer().append(headerValue)
        .append(gpsArID)
        .append("=")
        .append(0)
        .append("=")
        .toString();
    // For formatID 3 and gpsArID "abc" these three steps yield header=3=abc=0= followed by a
    // newline, which then precedes the payload.
    headerValue = new StringBuffer().append(headerValue).append("\n").toString();
    // create data packet
    metaDatas = new StringBuffer().append(headerValue).append(metaDatas).toString();
      try {
        URL url = new URL("http://upload.example/remotedata/senddata.php");
        // let's open a connection to the url
        URLConnection connect = url.openConnection();
        // this is a OUTPUT connection
        connect.setDoOutput(true);
        // post the packet
        PrintWriter pw = new PrintWriter(connect.getOutputStream());
        // Encoding the entire packet as ISO-8859-1 keeps newlines, '=' and '&' inside the single
        // packet field; the writer is closed before getInputStream reads the reply.
        pw.print(new StringBuffer().append("packet=").append(URLEncoder.encode(metaDatas,"ISO-8859-1")).toString());
        pw.close();
        // read the answer
        BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream()));
        result = new StringBuffer().append(result).append("________________\n").append("Message from server http://upload.example/remotedata/senddata.php:\n").toString();
        while (reader.ready()) {
           result = new StringBuffer().append(result).append(reader.readLine()).append("\n").toString();
        }
        
        result = new StringBuffer().append(result).append("________________\n").toString();
        reader.close();
      }
      catch (IOException ie) {
         result = new StringBuffer().append(result).append("Error when connecting to http://upload.example/remotedata/senddata.php\n").toString();
      }
  }

}
