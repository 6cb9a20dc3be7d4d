package fendania.vizclock.File;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fendania.vizclock.L;
import fendania.vizclock.R;
import fendania.vizclock.Tools;
import fendania.vizclock.Wallpaper.Preferences;

/**
 * 
 * Select image from gallery
 *
 */
public class SelectImageFromGallery extends ListActivity{

	/** Activity request code for gallery */
	int CODE_CHOOSE_PICTURE = 3424;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    //Set activity
	    setContentView(R.layout.selectimage);
	    
		Intent intent = new Intent();
		//sets the select file to all image types
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		intent.addCategory(Intent.CATEGORY_OPENABLE);
	

		// Empties the files folder before the picker opens, so any earlier temp copy from
		// CopyContentFile but the background in use is deleted even if the user then cancels.
		ClearCache();
		
		//starts new activity to select file and returns data
		startActivityForResult(Intent.createChooser(intent, "Select A Picture"), CODE_CHOOSE_PICTURE);
	}
	
	/** Click OK or Cancel
	 * 
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Logs an empty string instead of calling getDataString when no Intent came back.
    	L.log(L.DEBUG, "onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + (data != null ? data.getDataString() : ""));
    	
    	if ((requestCode == CODE_CHOOSE_PICTURE) && (resultCode != RESULT_CANCELED)){
            if (data != null){
            	 
            	Uri uri = data.getData();
            	if (uri != null){
            		L.log(L.DEBUG, "SelectImage", "cursor is not null");

            		String sGalleryImageFile;
            		
            		// A content URI has no direct file path, so its data is copied into a local
            		// file and that file's path is saved instead.
            		if (uri.toString().startsWith("content")){
               			sGalleryImageFile = CopyContentFile(uri);
            		} else if (uri.toString().startsWith("file:///")){
            			// Selected File URI: file:///mnt/sdcard/HTC/HTC_HD2_Splash_2.jpg
            			sGalleryImageFile = uri.toString().replace("file:///", "/");
            		} else {
            			
            			String sTMP = uri.toString().replace("///", "/");
            			sTMP = sTMP.replace("//", "/");
            			sGalleryImageFile = sTMP;
            		}
            		
            		L.log(L.DEBUG, "Select gallery image", "sGalleryImageFile: " + sGalleryImageFile);
            		// The content could not be copied: the background stays as it was.
            		if (sGalleryImageFile == null) {
            			this.finish();
            			return;
            		}
            		
                	
                	//Clear from /SDCARD/ path
            		if(sGalleryImageFile.startsWith("/sdcard/")) {
            			// Every occurrence of "/sdcard/" is rewritten, not just the leading one.
            			sGalleryImageFile = sGalleryImageFile.replace("/sdcard/", "/mnt/sdcard/");
            		}
                	
                	//Save custom image to preferences
                	SavePreferences(sGalleryImageFile); 
                } 
            }
    	}
    	// Cancelled or nothing picked: back to the settings
    	this.finish();
    }


	/**
	 * Save selected image url to preferences
	 * and rerun wallpaper to take effect selected 
	 * by user gallery image
	 * @param strCustomBackgroundImage
	 */
	private void SavePreferences(String strCustomBackgroundImage){
		
		//Save to preferences
		Tools.savePrefString("customBackgroundImage", strCustomBackgroundImage, this.getApplicationContext());
		
		//Set new gallery image
		Preferences.strCustomBackgroundImage = strCustomBackgroundImage;
		// The wallpaper side is told through this shared static flag that the background image
		// must be loaded again.
		Preferences.bReloadGalleryImage = true;
		
		L.log(L.DEBUG, "BGSavePref", "image:" + strCustomBackgroundImage);
		
		//Close this activity
		this.finish();
	}	

	/**
	 * Copy from content uri to file
	 * and next use file instead content
	 * @param uri
	 * @return string file image url, or null when the copy failed
	 */
	private String CopyContentFile(Uri uri){
		// The timestamp keeps each copy's name distinct. The file gets a .png name whatever the
		// format of the source image.
		String FILENAME = this.getApplicationContext().getFilesDir()+"/temp"+System.currentTimeMillis()+".png";

		//Read stream from URI
		InputStream is = null;
	    //Write to file
		BufferedOutputStream bos = null;
	    //Handle data from IS
	    BufferedInputStream bis = null;
	    
	    try {
			is = getContentResolver().openInputStream(uri);
			bis = new BufferedInputStream(is);
			
			// false means an existing file with this name is overwritten, not appended to.
			bos = new BufferedOutputStream(new FileOutputStream(FILENAME, false));
			
		    byte[] buf = new byte[1024];
		    int len;
		    // read returns -1 only at end of stream; only the len bytes actually read are written.
		    while((len = bis.read(buf)) != -1) {
		      bos.write(buf, 0, len);
		    }

		    //Save result to file FILENAME
		    
		} catch (Exception e) {
			// On failure null is returned; a partly written file is left for ClearCache.
			L.log(L.DEBUG, "ControlSetup", "Image load error: "+ e.getMessage());
			return null;
		} finally {
			try {
				//Close all streams
				if(bis != null) 
					bis.close();
				if(bos != null) 
					bos.close();
				if(is != null) 
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		return FILENAME;
	}	
	
	/**
	 * Clear application files folder
	 */
    private void ClearCache(){
    	//Clear filesDir of application
    	File files = getFilesDir();
    	// listFiles returns null when the folder cannot be listed, hence the check below.
    	File[] lsFiles = files.listFiles();
    	String strInUse = PreferenceManager.getDefaultSharedPreferences(this).getString(Preferences.PREF_CUSTOM_BACKGROUND_IMAGE, "");
    	if (lsFiles != null) {
	    	for (File file : lsFiles) {
				// Only top-level entries are removed; delete does not remove a directory that
				// still holds files.
				if (!file.getPath().equals(strInUse))
					file.delete();
			}
    	}
    }	
}
