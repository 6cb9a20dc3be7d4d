package fendania.vizclock.Object;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import fendania.vizclock.Tools;

/**
 * Draws the level bars onto one 512x512 bitmap and hands it to a BackgroundObject for rendering.
 */
public class BGLevel {
	private final String TAG = BGLevel.class.getSimpleName();
	
	/**
	 * Size of cube image
	 */
	private int IMAGE_CUBE_SIZE = 512;
	
	/** Bitmap image for all levels */
	private Bitmap mainBitmap;
	
	/** Canvas for mainBitmap */
	private Canvas mainCanvas;
	
	/** Cube for draw levels */
	private BackgroundObject bgcube;
	
	/**
	 * Constructor
	 */
	public BGLevel(){
		//draw bar background image
		mainBitmap = Bitmap.createBitmap(IMAGE_CUBE_SIZE, IMAGE_CUBE_SIZE, Bitmap.Config.RGB_565);
		// borrow the bitmap (draw on canvas)
    	mainCanvas = new Canvas(mainBitmap);
		
    	//Create cube
		bgcube = new BackgroundObject();
	}

    /**
     * Draw levels
     * @param gl
     * @param levels
     * @param barstep
     * @param barwidth
     * @param barIntensity
     * @param barcolor
     * @param bitmap
     * @param disablewave
     * @param textures
     * @param backgroundcolor
     * @param levelGlow
     */
    public void draw(GL10 gl, int[] levels, int barstep, int barwidth, int barIntensity, int barcolor, Bitmap bitmap, boolean disablewave, int[] textures, int backgroundcolor, boolean levelGlow){

    	// When the wave is disabled, levels are passed as null, so only the background is drawn.
    	if(bgcube != null){
    		//Draw background levels
    		Bitmap bmpLevels = drawLevels(disablewave ? null : levels, barstep, barwidth, barIntensity, barcolor, bitmap, disablewave, backgroundcolor, levelGlow);
    		//Draw levels
    		bgcube.drawLevels(gl, bmpLevels, textures);
		}
    }
    
    
    /**
	 * Draw background levels
	 * @param levels
	 * @param barstep
	 * @param barwidth
	 * @param barIntensity
	 * @param barcolor
	 * @param bitmap
	 * @param disablewave
	 * @param backgroundcolor
	 * @param levelGlow
	 * @return Bitmap drawen to it levels
	 */
    private Bitmap drawLevels(int[] levels, int barstep, int barwidth, int barIntensity, 
				    						int barcolor, Bitmap bitmap, boolean disablewave, int backgroundcolor, boolean levelGlow){
    	if(bgcube != null){
	    	Paint paint = new Paint();
	    	Paint glow = new Paint();
			// With no bitmap the square is filled with backgroundcolor. Otherwise the bitmap is
			// drawn at 0,0, and parts past 512 pixels are cut off.
			if(bitmap == null){
				//create new image for bitmap
	    		paint.setColor(backgroundcolor);
	    		mainCanvas.drawRect(0, 0, IMAGE_CUBE_SIZE, IMAGE_CUBE_SIZE, paint);
	    	}else {
	    		//copy from bitamp
	    		mainCanvas.drawBitmap(bitmap, 0, 0, paint);
	    	}
	    	
			//bar draw paint
			paint.setColor(barcolor);
	
			if(levelGlow){
				glow.set(paint);
				glow.setAntiAlias(true);
				glow.setStrokeCap(Paint.Cap.SQUARE);
				glow.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL)); 
			}
			
			if (levels != null){
			    // barstep must be positive or the loop never ends. The last sample is never drawn.
			    for(int i = 0; i < (levels.length -1); i+=barstep){
			    	// Spreads the samples across the width, e.g. 256 levels with i=128 gives
			    	// x=256.
			    	float x = (float)i / levels.length * IMAGE_CUBE_SIZE;
			    	// With barIntensity 0 the divisor is 40, so a level of 40 gives h=128. At 100
			    	// the same level gives about 12928, far taller than the image.
			    	float h = Tools.Abs(levels[i] / (40.f * (1.f - barIntensity / 101.f))) * 128;
			    	if(levelGlow){
			    		// The glow is drawn first, 1 pixel larger on each side, so the bar is
			    		// drawn over it.
			    		mainCanvas.drawRect(x-1f, IMAGE_CUBE_SIZE-h-1f, x+1f+barwidth*50f/100f, IMAGE_CUBE_SIZE, glow);
			    	}
					// Bar width is half of barwidth, e.g. 10 gives 5 pixels.
					mainCanvas.drawRect(x, IMAGE_CUBE_SIZE-h, x+barwidth*50f/100f, IMAGE_CUBE_SIZE, paint);
				}
				
			}
			
			//draw new levels
			if(bgcube != null) {
				// Signals the cube that the bitmap contents changed and must be used again.
				bgcube.bNewBitmap = true;
			}
			
			return mainBitmap;
    	}
    	return null;
    }

	/**
	 * Wallpaper resume
	 */
	public void onResume(){
		
		//draw bar background image
		mainBitmap = Bitmap.createBitmap(IMAGE_CUBE_SIZE, IMAGE_CUBE_SIZE, Bitmap.Config.RGB_565);
		// borrow the bitmap (draw on canvas)
    	mainCanvas = new Canvas(mainBitmap);
	}
	
	/**
	 * Wallpaper pause
	 */
	public void onPause(){
		
	}
}
