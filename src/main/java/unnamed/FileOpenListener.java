package unnamed;

import java.io.File;

/**
 * FileOpenListener implements a listener for event of openning a file.
 */
public  interface FileOpenListener {

  /**
   * Open given file.
   *
   * @param  file  file to open
   */
  public  void onFileChosen(File file);
}
