/*
 * Draws each frame of the live wallpaper or its preview with OpenGL ES 1.x: an optional background
 * image and/or background level bars, a ring of audio bars, clock hands that grow in after a
 * stretch of silence, and an optional clock. Audio values arrive through the static VisualData
 * fields, filled by the AudioVisualThread started in the constructor, and are averaged into ldata
 * before drawing. Every setting is read from PreviewPreferences when isPreviewMode is set and from
 * Preferences otherwise, and some one-shot flags in those classes are cleared here once acted on.
 * onSurfaceCreated stores the GL handle and calls rebuild to load textures, while onPause,
 * onResume and release gate drawing through the running flag and signal the audio thread. In
 * preview mode a requested screenshot is drawn with synthetic data and written as a JPEG at the
 * end of that same frame.
 */
package fendania.vizclock.Wallpaper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

import fendania.vizclock.Audio.AudioVisualThread;
import fendania.vizclock.Audio.VisualData;
import fendania.vizclock.BitmapTools;
import fendania.vizclock.Clock;
import fendania.vizclock.DB;
import fendania.vizclock.L;
import fendania.vizclock.Object.BGLevel;
import fendania.vizclock.Object.BackgroundObject;
import fendania.vizclock.Object.ClockBarObject;
import fendania.vizclock.Tools;

/*
MyRenderer handles all GL rendering
 */

public class MyRenderer implements GLWallpaperService.Renderer {

    //size of the background image be texturized in OpenGL
    private static final int IMAGE_CUBE_SIZE = 512;

    //tag for android log
    private final static String TAG = MyRenderer.class.getSimpleName();

    /**
     * Path of the custom background image last loaded. onDrawFrame compares it every frame with
     * the active mode's preference and reloads the texture when they differ, so starting empty
     * means the first frame that sees a non-empty path performs a load.
     */
    private String backgroundImageSource = "";

    //flag for if phone is in landscape orientation
    private boolean bSideways = false;


    /**
     * Scene tilt in degrees around the x and y axes, built up by touch drags and decayed toward
     * zero after release; applied to each bar and to the clock.
     */
    private float xrot; //rotation x
    private float yrot; //rotation y

    /**
     * Last touch position, updated on every touch event, so each ACTION_MOVE adds only the
     * distance moved since the previous event.
     */
    private float oldX; //x touch coords on screen
    private float oldY; //y touch coords on screen

    /**
     * Set on finger-up and cleared by the next drag; while it is set, onDrawFrame divides xrot and
     * yrot by 1.05 each frame.
     */
    private boolean bTouchReleased = false;

    //counter used for checking how long nothing is playing, in order to show clock hands after a certain number of frames
    private int iNoSound = 0;

    /**
     * Used to reload preferences, load the bar texture and read the orientation; release() sets it
     * to null.
     */
    private Context context;
    /**
     * GL handle stored by onSurfaceCreated so rebuild, which takes no gl parameter, can upload
     * textures; release() calls glFinish on it and drops it.
     */
    private GL10 gl;

    //texture array used to hold texture references to be used in drawing
    private int[] textures = new int[3];

    private int[] prevData;
    private int[] prevData2;

    /**
     * Textured bar reused for every audio bar and for both clock hands, each drawn under its own
     * transform.
     */
    private ClockBarObject clockBar;
    /**
     * Draws the background image texture; created fresh in the constructor.
     */
    private BackgroundObject backgroundObject;
    /**
     * Supplies the time values that turn the hands and draws the clock.
     */
    private Clock clock;
    /**
     * Draws the background level bars from an audio array, receiving bmResized in the
     * image-plus-levels mode.
     */
    private BGLevel bglevel;

    //alias for gallery background image
    private Bitmap bmGallery;
    /**
     * 512 × 512 copy of the gallery image. It stays alive after upload because the
     * image-plus-levels mode passes it to bglevel.draw every frame; release() recycles it.
     */
    private Bitmap bmResized;

    //set when app is running
    private boolean running;
    /**
     * Whether the background texture has been uploaded; rebuild consults it to avoid loading the
     * same image twice.
     */
    private boolean bBGCubeLoaded;

    /**
     * Selects PreviewPreferences over Preferences for nearly every setting and enables the
     * screenshot path.
     */
    private final boolean isPreviewMode;

    //thread for audio processing
    private AudioVisualThread audioVisualThread;

    /**
     * Per-frame flag: set to true before the bar loop and cleared when any sampled bar value is
     * positive; while it stays true, iNoSound advances.
     */
    private boolean bNoSound = false;

    private float fHandScale = 0.0f; //factor of clock hand scaling, grows with the time without sound
    /**
     * Clock spin angle in degrees, advanced by 0.5 each frame when rotation is enabled, so one
     * full turn takes 720 frames.
     */
    private float fRotateY = 0.0f;
    /**
     * Vertical offset recomputed each frame from the iYpos preference; the clock section undoes
     * and reapplies it.
     */
    private float fCalcYPos = 0.0f;

    /**
     * Degrees of rotation per pixel dragged: a 50-pixel vertical drag adds 10 degrees to xrot.
     */
    private final float TOUCH_SCALE = 0.2f; // touch sensitivity

    /**
     * True for the single frame in which a preview screenshot is drawn; it switches the background
     * levels to random data, suppresses the clock hands and triggers the file write at the end of
     * the frame.
     */
    private boolean bSavingScreenshot;
    /**
     * Audio values drawn as bars: either averaged element by element with each new
     * VisualData.data, or that array itself when the lengths differ.
     */
    private int[] ldata; //-------------------------->CENTRAL AUDIO DATA ARRAY,

    /**
     * Sets up the database, preference state and drawing objects but no GL resources; textures
     * wait for onSurfaceCreated. The audio thread starts here whether or not the microphone
     * permission is granted, the toast being only a warning.
     */
    public MyRenderer(Context contextIn, boolean previewMode) {

        this.context = contextIn;
        this.isPreviewMode = previewMode;
        bBGCubeLoaded = false;

        //initialize Realm DB
        DB.initRealm(this.context);

        //if permission is not granted, warn the user
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Record permission is required to analyze audio. Please enable in Android's app permission settings", Toast.LENGTH_LONG).show();
        }

        //THIS STARTS THE AUDIO PROCESS THREAD!!
        audioVisualThread = new AudioVisualThread();
        // VisualData starts filling from here; onPause and onResume later call onVisibilityChanged
        // on this thread and release() calls onDestroy.
        audioVisualThread.start();

        //Load preferences if not in preview mode, otherwise PreviewPreferences will have already been set up
        if (!isPreviewMode) {
            Preferences.reloadPreferences(context);
        }

        if (this.clockBar == null) {
            this.clockBar = new ClockBarObject();
        }

        this.backgroundObject = new BackgroundObject();
        if (this.clock == null) {
            this.clock = new Clock(this.context);
        }
        if (this.bglevel == null) {
            this.bglevel = new BGLevel();
        }

        // Drawing proceeds only while running is true; onPause and release clear it and onResume
        // sets it again.
        this.running = true;
    }

    /**
     * Landscape selects the taller y scale for the background quad in onDrawFrame; called on
     * surface creation, surface change and resume so a device rotation is picked up.
     */
    private void checkOrientation() {
        bSideways = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Per-frame order: decay the touch tilt, pick the audio data, reload the background if its
     * path changed, clear, draw the background inside a pushed matrix, shift by fCalcYPos, draw
     * bars, hands and clock with balanced zoom translations, and finally write a screenshot if one
     * was drawn. While running is false nothing is cleared or drawn.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (running) {
            if (!isPreviewMode) {
                // Decay runs only in the live wallpaper, never in preview. Dividing by 1.05 each
                // frame, a tilt of 10 degrees drops below 0.05 and snaps to 0 after about 109
                // frames.
                if (bTouchReleased && Preferences.bAllowTouch) {
                    xrot /= 1.05F;
                    // Snapping ends the tail of ever smaller rotations; the two branches catch
                    // small positive and small negative values.
                    if ((xrot < 0.05f) && (xrot >= 0f)) {
                        xrot = 0;
                    } else if ((xrot > -0.05) && (xrot <= 0f)) {
                        xrot = 0;
                    }
                    yrot /= 1.05F;
                    if ((yrot < 0.05f) && (yrot >= 0f)) {
                        yrot = 0;
                    } else if ((yrot > -0.05) && (yrot <= 0f)) {
                        yrot = 0;
                    }
                }
            }

            //reset the gl drawing matrix to avoid doing the scale/rotation funcs on each frame
            gl.glLoadIdentity();

            // The screenshot request is a one-shot flag consumed here; bSavingScreenshot keeps a
            // second request from restarting the curve while one frame is in progress.
            if (isPreviewMode && PreviewPreferences.bSaveScreenshot && !bSavingScreenshot) {

                //User wants to save a screenshot for the preview
                PreviewPreferences.bSaveScreenshot = false; //reset toggle

                bSavingScreenshot = true;
                //--------> Set a curve graph by hand
                ldata = new int[1024];
                // Synthetic V-shaped graph using integer division: index 0 gives 170, index 512
                // gives 0 and index 1023 gives 170.
                for (int n = 0; n < 1024; n++) {
                    if (n <= 512) {
                        ldata[n] = (512 - n) / 3; // left sloping curve
                    } else {
                        ldata[n] = (n - 512) / 3; // right sloping curve
                    }
                }
                // Writing into the shared VisualData makes the synthetic curve the current data,
                // and clearing bSilence lets the bar ring draw.
                VisualData.data = ldata; // setting manually
                VisualData.bSilence = false;
                bNoSound = false;
                iNoSound = 0;
            } else if (VisualData.data != null && !VisualData.bSilence && !(isPreviewMode && bSavingScreenshot)) {

                // Reached only with non-null data, no silence and no preview screenshot in
                // progress; otherwise ldata keeps its previous values. Averaging needs equal
                // lengths, so a null ldata or a size change adopts the new array as it is.
                if (VisualData.data.length > 0 && ldata != null && ldata.length == VisualData.data.length) {
                    //simple averaging
                    for (int i = 0; i < ldata.length; i++) {
                        // Each pass halves the weight of the old value: previous 40 and new 100
                        // give 70, rounded toward zero as integer division.
                        ldata[i] = (ldata[i] + VisualData.data[i]) / 2;
                    }
                } else {
                    //use directly from new data
                    ldata = VisualData.data;
                }

            }


            // The push isolates the background transforms, so the bar and clock transforms below
            // start again from the identity loaded above.
            gl.glPushMatrix();

            // A change of the active mode's image path uploads the new image right here on the GL
            // thread.
            if (!backgroundImageSource.equals((isPreviewMode ? PreviewPreferences.strCustomBackgroundImage :
                    Preferences.strCustomBackgroundImage))) {
                L.log(L.DEBUG, "onDraw bg check", "Reloading gallery image: " + (isPreviewMode ? PreviewPreferences.strCustomBackgroundImage :
                        Preferences.strCustomBackgroundImage));
                L.log(L.DEBUG, "onDraw bg check", "Preferences.bBackgroundImage: " + (isPreviewMode ? PreviewPreferences.bBackgroundImage :
                        Preferences.bBackgroundImage));

                // The path is recorded before loading, so a load that is skipped inside
                // loadCustomBGTexture is not retried every frame.
                backgroundImageSource = (isPreviewMode ? PreviewPreferences.strCustomBackgroundImage :
                        Preferences.strCustomBackgroundImage);

                loadCustomBGTexture(gl, "Preferences");
                // With the image option off, silence and the no-sound counter are reset so bars
                // draw and the hands start again from zero size.
                if (isPreviewMode) {
                    if (!PreviewPreferences.bBackgroundImage) {
                        VisualData.bSilence = false;
                        iNoSound = 0;
                    }
                } else {
                    if (!Preferences.bBackgroundImage) {
                        VisualData.bSilence = false;
                        iNoSound = 0;
                    }
                }
            }

            //clear screen and depth-buffer
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);


            // Three exclusive background modes follow: image with levels, image only, and levels
            // only; with neither option nothing is drawn behind the bars. Each applies the same
            // rotation, push back and scale before drawing.
            if (((isPreviewMode && PreviewPreferences.bBackgroundImage && PreviewPreferences.bBGSoundLevel) ||
                    (!isPreviewMode && Preferences.bBackgroundImage && Preferences.bBGSoundLevel))) {

                //rotate by -90 degrees
                gl.glRotatef(-90.0f, 0, 0, 1);

                //move "backward because we want to be on the "other side" of the background"
                gl.glTranslatef(0, 0, -59.5f);

                // bSideways comes from checkOrientation, so this choice only changes after a
                // surface change, surface creation or resume.
                if(!bSideways){
                    gl.glScalef(24.8f,14.8f, 1.0f);
                }else{
                    gl.glScalef(24.8f,48.0f, 1.0f);
                }

                // During a preview screenshot the levels receive random values from 20 to 39
                // instead of live audio, with the generator seeded from the current time.
                if (isPreviewMode && bSavingScreenshot) {


                    int[] dataTemp = new int[1024];

                    Random rand = new Random(System.currentTimeMillis());
                    for (int x = 0; x < dataTemp.length; x++) {

                        dataTemp[x] = rand.nextInt(20) + 20;
                    }

                    if (isPreviewMode) {
                        bglevel.draw(gl, dataTemp, PreviewPreferences.iLevelsFactor, PreviewPreferences.iLevelsWidth, PreviewPreferences.iBarIntensity,
                                PreviewPreferences.cBGVizBarColor, bmResized, VisualData.bSilence, textures, PreviewPreferences.cBackgroundColor, PreviewPreferences.bShowGlow);

                    } else {
                        bglevel.draw(gl, dataTemp, Preferences.iLevelsFactor, Preferences.iLevelsWidth, Preferences.iBarIntensity,
                                Preferences.cBGVizBarColor, bmResized, VisualData.bSilence, textures, Preferences.cBackgroundColor, Preferences.bShowGlow);

                    }
                } else {
                    if (isPreviewMode) {
                        // The image-plus-levels mode passes bmResized to bglevel, whereas the
                        // levels-only mode below passes null.
                        bglevel.draw(gl, ldata, PreviewPreferences.iLevelsFactor, PreviewPreferences.iLevelsWidth, PreviewPreferences.iBarIntensity,
                                PreviewPreferences.cBGVizBarColor, bmResized, VisualData.bSilence, textures, PreviewPreferences.cBackgroundColor, PreviewPreferences.bShowGlow);

                    } else {
                        bglevel.draw(gl, ldata, Preferences.iLevelsFactor, Preferences.iLevelsWidth, Preferences.iBarIntensity,
                                Preferences.cBGVizBarColor, bmResized, VisualData.bSilence, textures, Preferences.cBackgroundColor, Preferences.bShowGlow);

                    }
                }


            } else if (((isPreviewMode && PreviewPreferences.bBackgroundImage) ||
                    (!isPreviewMode && Preferences.bBackgroundImage))) {

                //rotate by -90 degrees
                gl.glRotatef(-90.0f, 0, 0, 1);

                //move "backward because we want to be on the "other side" of the background"
                gl.glTranslatef(0, 0, -59.5f);

                if(!bSideways){
                    gl.glScalef(24.8f,14.8f, 1.0f);
                }else{
                    gl.glScalef(24.8f,48.0f, 1.0f);
                }

                // One-shot request: the flag is cleared, VisualData reset and a single
                // bglevel.draw made with the current ldata before the image itself is drawn.
                if ((isPreviewMode && PreviewPreferences.bClearSoundDataForLevels) ||
                        (!isPreviewMode && Preferences.bClearSoundDataForLevels)) {
                    L.log(L.ERROR, TAG, "Resetting sound data for levels toggle------------------------->");
                    if (isPreviewMode) {
                        PreviewPreferences.bClearSoundDataForLevels = false;
                        VisualData.resetData();
                        bglevel.draw(gl, ldata, PreviewPreferences.iLevelsFactor, PreviewPreferences.iLevelsWidth, PreviewPreferences.iBarIntensity,
                                PreviewPreferences.cBGVizBarColor, bmResized, VisualData.bSilence, textures, PreviewPreferences.cBackgroundColor, PreviewPreferences.bShowGlow);

                    } else {
                        Preferences.bClearSoundDataForLevels = false;
                        VisualData.resetData();
                        bglevel.draw(gl, ldata, Preferences.iLevelsFactor, Preferences.iLevelsWidth, Preferences.iBarIntensity,
                                Preferences.cBGVizBarColor, bmResized, VisualData.bSilence, textures, Preferences.cBackgroundColor, Preferences.bShowGlow);

                    }
                }

                // The image quad is drawn in every image-only frame, after any level reset above.
                backgroundObject.draw(gl);
            } else if (
                    (isPreviewMode && PreviewPreferences.bBGSoundLevel) ||
                            (!isPreviewMode && Preferences.bBGSoundLevel)) {

                //rotate by -90 degrees
                gl.glRotatef(-90.0f, 0, 0, 1);

                //move "backward because we want to be on the "other side" of the background"
                gl.glTranslatef(0, 0, -59.5f);

                if(!bSideways){
                    gl.glScalef(24.8f,14.8f, 1.0f);
                }else{
                    gl.glScalef(24.8f,48.0f, 1.0f);
                }

                // Same random 20 to 39 data as in the image-plus-levels mode, but without the
                // bitmap.
                if (isPreviewMode && bSavingScreenshot) {


                    int[] dataTemp = new int[1024];

                    Random rand = new Random(System.currentTimeMillis());
                    for (int x = 0; x < dataTemp.length; x++) {

                        dataTemp[x] = rand.nextInt(20) + 20;
                    }

                    if (isPreviewMode) {
                        bglevel.draw(gl, dataTemp, PreviewPreferences.iLevelsFactor, PreviewPreferences.iLevelsWidth, PreviewPreferences.iBarIntensity,
                                PreviewPreferences.cBGVizBarColor, null, VisualData.bSilence, textures, PreviewPreferences.cBackgroundColor, PreviewPreferences.bShowGlow);

                    } else {
                        bglevel.draw(gl, dataTemp, Preferences.iLevelsFactor, Preferences.iLevelsWidth, Preferences.iBarIntensity,
                                Preferences.cBGVizBarColor, null, VisualData.bSilence, textures, Preferences.cBackgroundColor, Preferences.bShowGlow);

                    }
                } else {

                    if (isPreviewMode) {
                        bglevel.draw(gl, ldata, PreviewPreferences.iLevelsFactor, PreviewPreferences.iLevelsWidth, PreviewPreferences.iBarIntensity,
                                PreviewPreferences.cBGVizBarColor, null, VisualData.bSilence, textures, PreviewPreferences.cBackgroundColor, PreviewPreferences.bShowGlow);

                    } else {
                        bglevel.draw(gl, ldata, Preferences.iLevelsFactor, Preferences.iLevelsWidth, Preferences.iBarIntensity,
                                Preferences.cBGVizBarColor, null, VisualData.bSilence, textures, Preferences.cBackgroundColor, Preferences.bShowGlow);

                    }
                }


            }

            // Restores the matrix saved before the background, so the translations that follow are
            // relative to the identity loaded at frame start.
            gl.glPopMatrix();


            //maps iYpos (0-100) to a vertical offset between -30 and 30
            if (isPreviewMode) {
                // Worked values: iYpos 100 gives 30, 50 gives 0 and 0 gives -30.
                fCalcYPos = 30 - (((100 - PreviewPreferences.iYpos) / 100.0f) * 60);
            } else {
                fCalcYPos = 30 - (((100 - Preferences.iYpos) / 100.0f) * 60);
            }

            // This offset stays applied for the bars and hands; the clock section undoes it and
            // reapplies it after scaling.
            gl.glTranslatef(0, fCalcYPos, 0);

            // Silence is assumed until the bar loop finds a positive value; during a preview
            // screenshot the flag keeps the false value set when the synthetic curve was
            // installed.
            if (!isPreviewMode || !bSavingScreenshot) {
                bNoSound = true;
            }

            // Bar texture and clear color follow color preference changes. Both flags are cleared
            // whichever mode is active.
            if (
                    (isPreviewMode && PreviewPreferences.bClockColorsChanged) ||
                            (!isPreviewMode && Preferences.bClockColorsChanged)) {

                //Reset bar textures if colors have changed in preferences
                L.log(L.DEBUG, TAG, "CLOCK COLORS CHANGED, resetting bars and gl clear color, isPreviewMode: " + isPreviewMode);

                PreviewPreferences.bClockColorsChanged = false;
                Preferences.bClockColorsChanged = false;

                if (isPreviewMode) {
                    L.log(L.DEBUG, TAG, "setting new glClearColor: " + PreviewPreferences.cBackgroundColor);
                    // Channels are scaled from 0–255 to 0–1, so a red channel of 51 becomes 0.2.
                    // The new clear color shows from the next frame's glClear, since this frame
                    // has already cleared.
                    gl.glClearColor(
                            Color.red(PreviewPreferences.cBackgroundColor) / 255f,
                            Color.green(PreviewPreferences.cBackgroundColor) / 255f,
                            Color.blue(PreviewPreferences.cBackgroundColor) / 255f,
                            1.0f);

                    clockBar.loadGLTexture(gl, context, textures, PreviewPreferences.cBarColor, PreviewPreferences.cBackgroundColor, "onDraw");
                } else {
                    L.log(L.DEBUG, TAG, "setting Preferences new glClearColor: " + Preferences.cBackgroundColor);
                    gl.glClearColor(
                            Color.red(Preferences.cBackgroundColor) / 255f,
                            Color.green(Preferences.cBackgroundColor) / 255f,
                            Color.blue(Preferences.cBackgroundColor) / 255f,
                            1.0f);


                    clockBar.loadGLTexture(gl, context, textures, Preferences.cBarColor, Preferences.cBackgroundColor, "onDraw");
                }
            }

            // Bars draw only with sound or for a screenshot; the zoom translation here is undone
            // after the loop so later sections start from the same depth.
            if (!VisualData.bSilence || (isPreviewMode && bSavingScreenshot)) { // only draw if there is sound playing
                gl.glTranslatef(0, 0, -1f * (isPreviewMode ? PreviewPreferences.fZoomDistance : Preferences.fZoomDistance)); // PREFERENCES MOVE INTO SCREEN FROM INITIAL CAMERA POSITION

                if (ldata != null) {
                    // The step picks every n-th value: 1024 values with a factor of 4 give 256
                    // bars. The bound is length minus one, so the last entry is never a start
                    // index.
                    for (int i = 0; i < ldata.length - 1; i += (isPreviewMode  ? PreviewPreferences.iNumOfBarFactor : Preferences.iNumOfBarFactor)) {

                        // With positives-only on, zero and negative values are skipped; otherwise
                        // every sampled value is drawn.
                        if ((isPreviewMode ? PreviewPreferences.bPositivesOnly == false : Preferences.bPositivesOnly == false) || ldata[i] > 0) {

                            // Each bar gets its own pushed matrix so the touch tilt, angle and
                            // scale apply to that bar alone.
                            gl.glPushMatrix();
                            gl.glRotatef(xrot, 1, 0, 0);
                            gl.glRotatef(yrot, 0, 1, 0);

                            // The angle follows the index fraction: index 512 of 1024 gives 180.5
                            // degrees around z.
                            gl.glRotatef(((float) i / (float) ldata.length) * 361f, 0, 0, 1); //move into angle that the strip will be animating

                            // With both directions the offset stays at 5; outward or inward alone
                            // shifts the offset by the same length term used for the y scale
                            // below, added for outward and subtracted for inward.
                            if ((isPreviewMode ? PreviewPreferences.bScaleOutward : Preferences.bScaleOutward) && (isPreviewMode ? PreviewPreferences.bScaleInward : Preferences.bScaleInward)) {


                                gl.glTranslatef(0, 5, 0); // bars grow from a fixed radius in both directions


                            } else if ((isPreviewMode ? PreviewPreferences.bScaleOutward : Preferences.bScaleOutward)) {

                                // The length term is ldata[i] divided by (1 - intensity/101) × 40.
                                // Intensity 0 divides by 40, so a value of 80 gives 2; intensity
                                // 50 divides by about 20.2, giving about 3.96.
                                gl.glTranslatef(0, (Tools.Abs(ldata[i] / ((1f - ((isPreviewMode ? PreviewPreferences.iBarIntensity : Preferences.iBarIntensity) / 101f)) * 40f))) + 5f, 0); // bars grow outward

                            } else if ((isPreviewMode ? PreviewPreferences.bScaleInward : Preferences.bScaleInward)) {

                                gl.glTranslatef(0, 5 - (Tools.Abs(ldata[i] / ((1f - ((isPreviewMode ? PreviewPreferences.iBarIntensity : Preferences.iBarIntensity) / 101f)) * 40f)))
                                        , 0); // bars grow inward

                            }

                            // Width is iBarWidth percent times 1.2, so 100 gives 1.2; height
                            // reuses the length term; depth is fixed at 0.2.
                            gl.glScalef((isPreviewMode ? PreviewPreferences.iBarWidth : Preferences.iBarWidth) / 100f * 1.2f, Tools.Abs(ldata[i] / ((1f - ((isPreviewMode ? PreviewPreferences.iBarIntensity : Preferences.iBarIntensity) / 101f)) * 40f)), 0.2f);  // scale applies to the vertices before the rotation above

                            clockBar.draw(gl); // DRAW BARS

                            gl.glPopMatrix();

                        }

                        // The silence check covers every sampled index, including values skipped
                        // by positives-only, and any positive value resets the no-sound counter.
                        if (ldata[i] > 0) {
                            iNoSound = 0;
                            bNoSound = false;
                        }
                    }

                } // end ldata null check
                gl.glTranslatef(0, 0, 1f * (isPreviewMode ? PreviewPreferences.fZoomDistance : Preferences.fZoomDistance)); // move back out of the screen
            }

            // Past 1000 the counter drops to 240, still above the 120 threshold, so shown hands
            // stay at full size while the int stays bounded.
            if (bNoSound) {
                iNoSound++;
                if (iNoSound > 1000) {
                    iNoSound = 240;
                }
            }

            // Hands appear when the audio side reports silence or after more than 120 frames
            // without a positive bar, if enabled and not during a screenshot.
            if ((VisualData.bSilence || iNoSound > 120) &&
                    !(isPreviewMode && bSavingScreenshot) && (isPreviewMode ? PreviewPreferences.bShowClockHands : Preferences.bShowClockHands)) {

                // Growth spans 30 frames past the threshold: iNoSound 135 gives 0.5, 150 or more
                // gives 1 after clamping. With VisualData.bSilence alone and a counter at or below
                // 120 the scale is 0.
                fHandScale = (float) (((iNoSound - 120) < 0) ? 0 : (iNoSound - 120)) / 30f;

                if (fHandScale > 1f)
                    fHandScale = 1f;

                gl.glTranslatef(0, 0, -1f * (isPreviewMode ? PreviewPreferences.fZoomDistance : Preferences.fZoomDistance));

                //---> MINUTE HAND
                gl.glPushMatrix();

                // Rotation about negative z turns clockwise as seen from the camera; a value of 15
                // at index 3 gives 90 degrees.
                gl.glRotatef((((float) (clock.getTime(false)[3]) / 60f) * 360f), 0, 0, -1);

                // At full scale the minute hand is offset by 7 and scaled to 6 in y; the hour hand
                // below uses 4 and 3 with twice the width.
                gl.glTranslatef(0, fHandScale * 6f + 1f, 0);

                gl.glScalef(0.1f, fHandScale * 6f, 1.0f);

                clockBar.draw(gl);

                gl.glPopMatrix();

                //---> HOUR HAND
                gl.glPushMatrix();

                // Index 2 is divided by 12, so a value of 3 gives 90 degrees.
                gl.glRotatef((((float) (clock.getTime(false)[2]) / 12f) * 360f), 0, 0, -1);

                gl.glTranslatef(0, fHandScale * 3f + 1f, 0);

                gl.glScalef(0.2f, fHandScale * 3f, 1.0f);

                clockBar.draw(gl);

                gl.glPopMatrix();

                // Undoes the zoom so the clock section starts from the same depth as the hands
                // did.
                gl.glTranslatef(0, 0, 1f * (isPreviewMode ? PreviewPreferences.fZoomDistance : Preferences.fZoomDistance));
            }


            //--->RENDER Clock

            if ((isPreviewMode ? PreviewPreferences.bShowClock : Preferences.bShowClock)) {

                // undo the vertical offset so the clock starts centered
                gl.glTranslatef(0, -fCalcYPos, 0);

                gl.glTranslatef(0, 0, -1f * (isPreviewMode ? PreviewPreferences.fZoomDistance : Preferences.fZoomDistance)); // PREFERENCES MOVE INTO SCREEN FROM INITIAL CAMERA POSITION

                // The 2.5 scale also scales later translations, hence the 0.4 factor below: 0.4 ×
                // 2.5 = 1, so the clock ends at the same world height fCalcYPos as the bars.
                gl.glScalef(2.5f, 2.5f, 2.5f);

                // reapply the vertical offset, compensated for the scale
                gl.glTranslatef(0, fCalcYPos * 0.4f, 0);

                if ((isPreviewMode ? PreviewPreferences.bRotate : Preferences.bRotate)) { //optional rotation

                    gl.glRotatef(fRotateY, 0, 1, 0);
                    fRotateY += 0.5f;
                    if (fRotateY >= 360.0f)
                        fRotateY = 0.0f;

                }

                gl.glRotatef(xrot, 1, 0, 0);
                gl.glRotatef(yrot, 0, 1, 0);

                if (isPreviewMode) {
                    clock.draw(gl, PreviewPreferences.b24HourClock, PreviewPreferences.cClockBackgroundColor, PreviewPreferences.cClockTextColor, textures);
                } else {
                    clock.draw(gl, Preferences.b24HourClock, Preferences.cClockBackgroundColor, Preferences.cClockTextColor, textures);
                }

            }

            // Saving runs after all drawing in the same frame, so the read-back sees this frame's
            // content; the flag is cleared first so the next frame returns to live data.
            if (bSavingScreenshot) {
                bSavingScreenshot = false;
                saveToScreenshot();
            }
        }
    } //end onDrawFrame

    /**
     * Reads the framebuffer at Tools.intScreenWidth × Tools.intScreenHeight, which
     * onSurfaceChanged sets, turns it into a top-down bitmap and writes a JPEG at quality 90 to
     * the preview's screenshot path. It needs the GL context current, as it is when called from
     * onDrawFrame. Every exception is logged and swallowed.
     */
    private void saveToScreenshot() {

        L.log(L.ERROR, TAG, "SAVING GL SCREENSHOT to : " + PreviewPreferences.strScreenShotLocation);
        try {

            // Reading the frame buffer into an int array
            int w = Tools.intScreenWidth;
            int h = Tools.intScreenHeight;
            Log.i("renderer_dbg", "w:" + w + "-----h:" + h);
            int b[] = new int[w * h];
            int bt[] = new int[w * h];
            IntBuffer ib = IntBuffer.wrap(b);
            ib.position(0);

            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, ib);



            // Converting the pixels into a format that the Android systems can understand!
            // an OpenGL bitmap is upside down in relation to an Android bitmap
            // so we need to mirror it across the horizontal axis
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    // Bits 0–7 and 16–23 are exchanged while the bits under mask 0xff00ff00 stay
                    // put. Row i goes to row h-i-1, so GL's bottom row 0 becomes the bitmap's last
                    // row.
                    int pix = b[i * w + j];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0xff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    bt[(h - i - 1) * w + j] = pix1;
                }
            }

            // here we put the device frame buffer contents into a Bitmap surface.
            Bitmap sb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            sb.copyPixelsFromBuffer(ib);

            Bitmap bitmap = Bitmap.createBitmap(bt, w, h,
                    Bitmap.Config.ARGB_8888);
            // The image is compressed into memory first and then copied to the file in 1024-byte
            // chunks.
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs);
            byte[] byteArray = bs.toByteArray();

            ByteArrayInputStream is = new ByteArrayInputStream(byteArray);

            // writing the bitmap into a jpeg file
            try {
                File f = new File(PreviewPreferences.strScreenShotLocation);
                L.log(L.ERROR, TAG, "Screenshot file: " + f.getAbsolutePath());
                L.log(L.ERROR, TAG, "Screenshot exists already? " + f.exists());
                // An existing file is deleted first; the delete result is only logged.
                if (f.exists()) {
                    L.log(L.ERROR, TAG, "Screenshot deleted successfully? " + f.delete());
                }
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }

                is.close();
                fos.close();

            } catch (FileNotFoundException e) {
                L.log(L.FATAL, TAG, "Screenshot failed");
                e.printStackTrace();
            } catch (IOException e) {
                L.log(L.FATAL, TAG, "Screenshot failed");
                e.printStackTrace();
            }

        } catch (Exception e) {

            L.log(L.FATAL, TAG, "Screenshot failed");
            e.printStackTrace();
        }
        L.log(L.ERROR, TAG, "FINISHED SAVING GL SCREENSHOT to : " + PreviewPreferences.strScreenShotLocation);

        // Posted even after a failure, since every exception above is caught, so listeners cannot
        // take the event as proof that the file exists.
        EventBus.getDefault().post(new ScreenshotSaveCompletedEvent());
    }

    //called when screen aspect is changed;
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // A zero height becomes 1 so the aspect ratio here and the integer division in
        // onSurfaceCreated, which reads the stored height, never divide by zero.
        if (height == 0) {
            height = 1; // Prevent Divide By Zero error
        }

        // Stored globally for onSurfaceCreated's frustum and viewport and for saveToScreenshot's
        // read-back size.
        Tools.intScreenWidth = width;
        Tools.intScreenHeight = height;

        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION); //select Projection matrix
        gl.glLoadIdentity(); //reset Projection matrix


        //calculate the aspect ratio of the window
        GLU.gluPerspective(gl, 45f, (float) width / height, 0.1f, 100f);

        // Returning to modelview means onDrawFrame's glLoadIdentity resets the scene matrix rather
        // than the projection.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        checkOrientation();
    }

    //called when surface is created or recreated
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {

        // Sets projection, viewport and fixed-function state, then rebuild reloads the textures,
        // which a new GL context does not have. The frustum half-width is tan(22.5°) × 0.01 ≈
        // 0.00414 at a near plane of 0.01; whenever onSurfaceChanged runs it loads identity and
        // sets a gluPerspective projection instead.
        L.log(L.DEBUG,"onSurfaceCreated","setting GL object");

        this.gl = gl;

        this.gl.glMatrixMode(GL10.GL_PROJECTION);
        float aspect = Tools.intScreenWidth / Tools.intScreenHeight;
        float range = (float)Math.tan(Math.toRadians(45) / 2) * 0.01f;

        this.gl.glFrustumf(-range, range, -range / aspect, range / aspect, 0.01f, 100.0f);

        this.gl.glViewport(0, 0, Tools.intScreenWidth, Tools.intScreenHeight);

        this.gl.glMatrixMode(GL10.GL_MODELVIEW);
        this.gl.glEnable(GL10.GL_DITHER);
        this.gl.glEnable(GL10.GL_TEXTURE_2D);
        this.gl.glShadeModel(GL10.GL_SMOOTH);
        this.gl.glClearDepthf(1.0f);
        // Depth testing with LEQUAL lets bars, hands and clock hide each other by depth; a clear
        // depth of 1 matches the depth buffer cleared each frame.
        this.gl.glEnable(GL10.GL_DEPTH_TEST);
        this.gl.glDepthFunc(GL10.GL_LEQUAL);
        this.gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        rebuild();
        checkOrientation();

    } //end onSurfaceCreated

    /**
     * Loads only when backgroundObject exists, the image option is on and the path is non-empty
     * for the active mode; otherwise it logs the settings and leaves the previous texture and
     * bmResized in place. The image is decoded with a 512 size argument, resized to 512 × 512 and
     * uploaded through the shared textures array. The caller string only labels the log.
     */
    private void loadCustomBGTexture(GL10 gl, String caller) {

        if ((backgroundObject != null &&
                !isPreviewMode &&
                Preferences.bBackgroundImage &&
                !Preferences.strCustomBackgroundImage.equals("")) ||
                (backgroundObject != null &&
                        isPreviewMode &&
                        PreviewPreferences.bBackgroundImage &&
                        !PreviewPreferences.strCustomBackgroundImage.equals(""))
                ) {

            L.log(L.DEBUG,"loadCustomBGTexture",caller+": Loading tex: " + (isPreviewMode ? PreviewPreferences.strCustomBackgroundImage : Preferences.strCustomBackgroundImage));

            bmGallery = BitmapTools.decodeSampledBitmapFromFile((isPreviewMode ? PreviewPreferences.strCustomBackgroundImage : Preferences.strCustomBackgroundImage), IMAGE_CUBE_SIZE);
            L.log(L.DEBUG,"loadCustomBGTexture","Resizing bm");
            bmResized = BitmapTools.createdResizedBitmap(bmGallery, IMAGE_CUBE_SIZE, IMAGE_CUBE_SIZE);
            // The decoded source is recycled once the resized copy exists; bmResized is what stays
            // in use.
            if (bmGallery != null)
                bmGallery.recycle();

            L.log(L.DEBUG,"loadCustomBGTexture","Loading texture to bgcube");
            backgroundObject.loadGLTextureBitmap(gl, bmResized, textures);
            // Marks the texture as loaded so rebuild skips a second load.
            bBGCubeLoaded = true;
        }else{
            L.log(L.ERROR,TAG,"Not loading bitmap bg because it's blank");
            L.log(L.ERROR,TAG,"backgroundObject null? "+(backgroundObject == null)+", isPreviewMode: "+isPreviewMode);
            L.log(L.ERROR,TAG,"Preferences.bBackgroundImage: "+Preferences.bBackgroundImage+", Preferences.strCustomBackgroundImage: "+Preferences.strCustomBackgroundImage);
            L.log(L.ERROR,TAG,"PreviewPreferences.bBackgroundImage: "+PreviewPreferences.bBackgroundImage+", PreviewPreferences.strCustomBackgroundImage: "+PreviewPreferences.strCustomBackgroundImage);

        }
    }

    /**
     * Stops drawing and signals the audio thread and bglevel; bmGallery is dropped but bmResized
     * is kept, so drawing can resume without reloading the image.
     */
    public void onPause(){
        running = false;
        audioVisualThread.onVisibilityChanged(false);

        if(bglevel !=null){
            bglevel.onPause();
        }

        L.log(L.DEBUG, "onPause", "running = " + running);

        if(bmGallery !=null){
            bmGallery.recycle();
            bmGallery = null;
        }

    }

    /**
     * Re-enables drawing and audio, forwards the resume to clock and bglevel, and rereads the
     * orientation in case the device turned while paused.
     */
    public void onResume() {
        running = true;
        L.log(L.DEBUG, "MyRenderer.onResume", "running = " + running);

        audioVisualThread.onVisibilityChanged(true);

        if (clock != null)
            clock.onResume();

        if(bglevel !=null){
            bglevel.onResume();
        }

        checkOrientation();


        L.log(L.DEBUG, "MyRenderer.onResume", "finished");
    }

    @Override
    public void doTouchEvent(MotionEvent e) {
        // The touch option is read from Preferences even in preview. Only moves change the tilt;
        // other actions just update the stored position, so the first move measures from where the
        // finger went down.
        if (Preferences.bAllowTouch) {
            // drag rotates the scene, release lets the rotation decay
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float dx = x - oldX;
                    float dy = y - oldY;

                    // Vertical drag tilts around x and horizontal drag around y; the decay in
                    // onDrawFrame starts only after an up event.
                    xrot = xrot + (dy * TOUCH_SCALE);
                    yrot = yrot + (dx * TOUCH_SCALE);
                    bTouchReleased = false;

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    bTouchReleased = true;

                    break;
            }
            oldX = x;
            oldY = y;
        }

    }



    /**
     * Final cleanup: stops drawing, recycles both bitmaps unless already recycled, waits for
     * pending GL work with glFinish before dropping the handle, and calls onDestroy on the audio
     * thread.
     */
    public void release() {

        L.log(L.DEBUG, "MyRenderer.release", "Cleaning up");
        running = false;
        if (bmGallery != null) {
            if (!bmGallery.isRecycled()) {
                bmGallery.recycle();
            }
            bmGallery = null;
        }

        if (bmResized != null) {
            if (!bmResized.isRecycled()) {
                bmResized.recycle();
            }
            bmResized = null;
        }

        //remove references to gl
        if (gl != null) {
            gl.glFinish();
            gl = null;
        }

        context = null;

        if(audioVisualThread != null){
            audioVisualThread.onDestroy();
        }
    }

    /**
     * Reloads what lives in GL, namely the bar texture, the background texture when needed and the
     * clear color, reading settings from the active mode. It uses the gl field, so
     * onSurfaceCreated must have stored it before this runs.
     */
    public void rebuild() {
        L.log(L.FATAL,TAG,"REBUILDING RESOURCES FOR GL OBJECTS AND PREFS");
        //Reload prefs
        if (!isPreviewMode) {
            Preferences.reloadPreferences(context);
        }

        L.log(L.DEBUG, "onSurfaceCreated", "Loading textures");

        if (isPreviewMode) {
            clockBar.loadGLTexture(gl, context, textures, PreviewPreferences.cBarColor, PreviewPreferences.cBackgroundColor, "rebuild");
        } else {
            clockBar.loadGLTexture(gl, context, textures, Preferences.cBarColor, Preferences.cBackgroundColor, "rebuild");
        }

        //Reset the bgcubeloaded flag
        if ((!isPreviewMode &&
                Preferences.bBackgroundImage && !Preferences.bBGSoundLevel
        )
                ||
                (isPreviewMode &&
                        PreviewPreferences.bBackgroundImage && !PreviewPreferences.bBGSoundLevel)
                ) {
            // With levels also enabled the flag keeps its value, so a texture loaded earlier is
            // not loaded again here.
            L.log(L.DEBUG,"onSurfaceCreated","Resetting bgcubeloaded flag");
            bBGCubeLoaded = false;
        }

        // Loads only for a non-empty path with the image option on and no texture loaded yet.
        if ((!isPreviewMode &&
                !Preferences.strCustomBackgroundImage.equals("") &&
                Preferences.bBackgroundImage && !bBGCubeLoaded)
                ||
                (isPreviewMode &&
                        !PreviewPreferences.strCustomBackgroundImage.equals("") &&
                        PreviewPreferences.bBackgroundImage && !bBGCubeLoaded)
                ) {

            loadCustomBGTexture(gl, "onSurfaceCreated");
        }

        // The clear color set here changes again only when a clock color change is flagged in
        // onDrawFrame.
        if (isPreviewMode) {
            L.log(L.DEBUG, TAG, "SETTING CLEAR COLOR FROM PREVIEW PREFS: " + PreviewPreferences.cBackgroundColor);

            gl.glClearColor(
                    Color.red(PreviewPreferences.cBackgroundColor) / 255f,
                    Color.green(PreviewPreferences.cBackgroundColor) / 255f,
                    Color.blue(PreviewPreferences.cBackgroundColor) / 255f,
                    1.0f);
        } else {
            gl.glClearColor(
                    Color.red(Preferences.cBackgroundColor) / 255f,
                    Color.green(Preferences.cBackgroundColor) / 255f,
                    Color.blue(Preferences.cBackgroundColor) / 255f,
                    1.0f);
        }
    }

    /**
     * Does nothing; present only because the renderer interface declares it.
     */
    @Override
    public void Delay(int i) {

    }

    /**
     * Empty, so wallpaper scroll offsets leave the scene unmoved.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }
}
