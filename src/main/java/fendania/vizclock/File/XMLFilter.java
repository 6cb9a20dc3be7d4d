package fendania.vizclock.File;

import java.io.File;
import java.io.FilenameFilter;

/**
* Filtering the file with .xml extension can be
* used by the File.listFiles(FilenameFilter filter) API.
*/
public class XMLFilter implements FilenameFilter{
   @Override
   public boolean accept(File dir, String name){
       // The match is case-sensitive, so a name ending in ".XML" is not accepted.
       return (name.endsWith(".xml")); //The filter just wants xml files
   }
}
