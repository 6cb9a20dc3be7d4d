package fendania.vizclock.File;

import android.content.Context;
import android.os.Environment;
import android.preference.ListPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fendania.vizclock.R;
import fendania.vizclock.Tools;

/**
 * Adds any external XML model files in the config folder to the model preference list, after the
 * built-in models.
 */
public class ExternalModels {

	/**
	 * Check the config folder for external xml files 
	 * with new models and add them to the preference list
	 */
	public static void Check(Context context, ListPreference list) {
		//Need to check if the SD card is mounted understand.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			//here we will check our Models folder
			String strVClockDir = Tools.strVizClockConfigDir;
			File parentDir = new File(strVClockDir); //create a file object from the string.
			//it checks if the parentDir exists and
			//tells us if we can list files from that directory.
			if( parentDir.exists() && parentDir.isDirectory() ){ 
				//create a list of model names
				String[] aConfig = getExtModelList(parentDir);
				// The preference entries are replaced only when at least one external model
				// exists; otherwise the list keeps its defined entries.
				if (aConfig.length > 0){
					// Names and values are read as parallel arrays, so aConfigValues must have at
					// least as many items as aConfig.
					String[] aInternalModels = context.getResources().getStringArray(R.array.aConfig);
					String[] aInternalValues = context.getResources().getStringArray(R.array.aConfigValues);
					//Create lits for preferences
					CharSequence[] entries = new CharSequence[aInternalModels.length + aConfig.length];
					// Built-in models fill the first slots and external models follow, offset by
					// the built-in count.
					CharSequence[] entryValues = new CharSequence[aInternalModels.length + aConfig.length];
					//Move to our lists internal models
					for(int i = 0; i < aInternalModels.length; i++){
						entries[i] = aInternalModels[i];
						entryValues[i] = aInternalValues[i];
					}
					//Move custom  models
					for(int i = 0; i < aConfig.length; i++){
						entries[aInternalModels.length + i] = aConfig[i];
						// The name goes straight after strVizClockConfigDir, so that string must
						// end with a separator for this to be a file path.
						entryValues[aInternalModels.length + i] = Tools.strVizClockConfigDir + aConfig[i] + ".xml";
					}
					//Apply
					list.setEntries(entries);
					list.setEntryValues(entryValues);
				}
			}
		}
	}	
	
	public static String[] getExtModelList(File file){
		List<String> aExt = new ArrayList<String>();
	    //This array will hold all the xml files.
	    File[] sdCardFiles = file.listFiles(new XMLFilter());
	    //if one or more than one XML file exits then
	    //array will of length 1 with more than 0 value
	    if(sdCardFiles != null && sdCardFiles.length>0){
	    	// looping through xml files and fianding the names
	    	for (File inFile : file.listFiles(new XMLFilter())){
	    		// Removes the .xml extension for display; Check adds it back when building the
	    		// file path.
	    		aExt.add(inFile.getName().replace(".xml", ""));
	    	}
	    }
	    //convert list<string> to string array
	    return ConvertToArray(aExt);
	}	
	
	/**
	 * Convert from List<String> to String[]
	 * @param input
	 * @return String[] with the list items
	 */
	private static String[] ConvertToArray(List<String> input){
		// An empty list gives a zero-length array, which Check treats as no external models.
		String[] output = new String[input.size()];
		for( int i = 0; i<input.size(); i++){
			output[i] = input.get(i);
		}
		return output;
	} 	
}
