/*
 * Draws the current time as text onto a 256x256 bitmap and hands that bitmap to a ClockObject
 * loaded from "clocksphere.obj", which draws it through OpenGL. draw is called with the format and
 * colours; drawClock repaints the canvas only when the hour, the minute or either colour differs
 * from the previous call, and then raises clockObject.bNewBitmap. onResume raises that flag
 * without repainting.
 */
package fendania.vizclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import fendania.vizclock.Object.ClockObject;

public class Clock {
	
	private Calendar c = Calendar.getInstance();
	private Bitmap bitmapTime;
	private int prevHours = 0;
	private int prevMinutes = 0;
	private Bitmap mainBitmap;
	private Canvas mainCanvas;
	private ClockObject clockObject;
	private int cPrevClockBGColor = Color.WHITE, cPrevClockTXTColor = Color.BLACK;


	public Clock(Context context){
		clockObject = new ClockObject(context, "clocksphere.obj");
		mainBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
		mainCanvas = new Canvas(mainBitmap);

	}

	/**
	 * Only index 2 (hour) and index 3 (minute) hold the time, and the other slots stay 0. In
	 * 12-hour mode Calendar.HOUR gives 0 at noon and midnight, which is shown as 12.
	 */
	public int[] getTime(boolean bIs24HourFormat)
	{
		c = Calendar.getInstance();                
		int [] currentTime = {0, 0, 12, 0, 0};
		currentTime[3] = c.get(Calendar.MINUTE);


		if (bIs24HourFormat){
			int hours = c.get(Calendar.HOUR_OF_DAY);
			currentTime[2] = hours;
		}
		else {
			int hours = c.get(Calendar.HOUR);
			if (hours == 0)
				currentTime[2] = 12;
			else
				currentTime[2] = hours;
		}
		
		return currentTime;
	}

	/**
	 * Example: 7 becomes "07" and 12 stays "12".
	 */
	private String padZero(int val) {
		if(val < 10){
			return "0" + val;
		}
		else{
			return "" + val;
		}
	}
	
	public void draw(GL10 gl, boolean bIs24HourFormat, int bgColor, int txtColor, int[] textures) {
		bitmapTime = drawClock(bIs24HourFormat, bgColor, txtColor);		
		clockObject.draw(gl, bitmapTime, textures);
	}
	
	
	private Bitmap drawClock(boolean bIs24HourFormat, int cClockBGColor, int cClockTXTColor){
		int currTime[] = getTime(bIs24HourFormat);
		if((prevHours != currTime[2]) || (prevMinutes != currTime[3]) || (cClockBGColor != cPrevClockBGColor)  || cClockTXTColor != cPrevClockTXTColor){
			cPrevClockBGColor = cClockBGColor;
			cPrevClockTXTColor = cClockTXTColor;
			
			Paint paintBG = new Paint();
			paintBG.setColor(cClockBGColor);
			
				// The size-95 text is centred at x 128, the middle of the 256-pixel bitmap. The
				// 512x512 background rectangle more than covers the whole bitmap.
				Paint paintTxt = new Paint();
				paintTxt.setTextSize(95);
				paintTxt.setFakeBoldText(true);
				paintTxt.setColor(cClockTXTColor);
				paintTxt.setAntiAlias(true);
				paintTxt.setTextAlign(Paint.Align.CENTER);
				
				// draw BG.
				mainCanvas.drawRect(0,0,512, 512, paintBG);
				// draw time

				mainCanvas.drawText(padZero(currTime[2]) + ":" + padZero(currTime[3]), 128, 175, paintTxt);
				clockObject.bNewBitmap = true;
			
		}
		// The previous values are stored even when nothing changed, so the next comparison is made
		// against the last time seen.
		prevHours = currTime[2];
		prevMinutes = currTime[3]; 
		return mainBitmap;
	}

	public void onResume() {
		clockObject.bNewBitmap = true;
	}
}
