/*
 * Runs the live wallpaper: each engine drives a MyRenderer continuously and keeps the shared
 * static Preferences fields in step with stored settings. On creation an engine registers itself
 * as a preference listener and loads every setting once. Each later change reloads them all and
 * raises bClockColorsChanged. On first run it also creates the config directory and copies the
 * bundled colour presets into it as XML files. Lifecycle callbacks pass pause, resume, close and
 * scroll offsets on to the renderer, and onDestroy stops listening and releases the renderer.
 */
package fendania.vizclock.Wallpaper;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.io.File;

import fendania.vizclock.L;
import fendania.vizclock.R;
import fendania.vizclock.Tools;

public class MyWallpaperService extends GLWallpaperService {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each request from the system gets a new engine, and so a new renderer, and each engine
        // registers its own preference listener.
        return new MyEngine();

    }

    private class MyEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Kept so that onDestroy can unregister from the same preferences object this engine
         * registered with.
         */
        private SharedPreferences mPrefs;
        /**
         * Field initialisers run before the constructor body, so the renderer already exists when
         * setRenderer is called; the false argument is passed through as is.
         */
        MyRenderer renderer = new MyRenderer(getApplicationContext(),false);

        MyEngine() {
            super();

            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

            mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            mPrefs.registerOnSharedPreferenceChangeListener(this);

            // Loads all stored settings into Preferences before the first frame, through the same
            // path a real change takes; the null key is never read.
            onSharedPreferenceChanged(mPrefs, null);

            // The flag is written as false before the directory and files are created, so a failed
            // copy is not tried again by a later engine.
            if(mPrefs.getBoolean("bFirstRun",true))
            {
                Tools.savePrefBool("bFirstRun",false, getApplicationContext());
                CreateConfigDirs();
                CopyConfigsToSDCard();
            }
        }

        /**
         * mkdirs also creates any missing parent directories; its result is only logged, and the
         * copy still runs if it returned false.
         */
        private void CreateConfigDirs()
        {
            File dir = new File(Tools.strVizClockConfigDir);
            L.log(L.DEBUG,"CreateConfigDirs", "dir = "+dir.getAbsolutePath());
            if (!dir.exists())
            {
                boolean bTest = dir.mkdirs();
                L.log(L.DEBUG,"CreateConfigDirs","Create dirs, bTest:"+bTest);
            }
        }

        /**
         * Copies eighteen presets, six for each of three styles, from raw resources into the
         * config directory under readable file names.
         */
        private void CopyConfigsToSDCard()
        {
            File dir = new File(Tools.strVizClockConfigDir);


            Tools.CopyToSDCARD(R.raw.thick_black_on_lightblue,dir, "Thick Black On Light Blue.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_black_on_lightgreen,dir, "Thick Black On Light Green.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_black_on_orange,dir, "Thick Black On Orange.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_black_on_red,dir, "Thick Black On Red.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_black_on_white,dir, "Thick Black On White.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_black_on_yellow,dir, "Thick Black On Yellow.xml",getApplicationContext());

            Tools.CopyToSDCARD(R.raw.thin_white_on_lightblue,dir, "Thin White On Light Blue.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thin_white_on_lightgreen,dir, "Thin White On Light Green.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thin_white_on_orange,dir, "Thin White On Orange.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thin_white_on_red,dir, "Thin White On Red.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thin_white_on_black,dir, "Thin White On Black.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thin_white_on_gold,dir, "Thin White On Gold.xml",getApplicationContext());

            Tools.CopyToSDCARD(R.raw.thick_white_on_lightblue,dir, "Thick White On Light Blue.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_white_on_lightgreen,dir, "Thick White On Light Green.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_white_on_orange,dir, "Thick White On Orange.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_white_on_red,dir, "Thick White On Red.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_white_on_black,dir, "Thick White On Black.xml",getApplicationContext());
            Tools.CopyToSDCARD(R.raw.thick_white_on_gold,dir, "Thick White On Gold.xml",getApplicationContext());
        }

        @Override
        public void onPause() {
            super.onPause();
            L.log(L.DEBUG,"MyEngine.onPause","onPause");
            // Pauses the renderer together with the engine; onResume resumes it.
            renderer.onPause();

        }

        @Override
        public void onClose() {
            super.onClose();
            L.log(L.DEBUG,"MyEngine.onClose","onClose");
            // The renderer is paused before it is released, the same order as a pause followed by
            // teardown.
            renderer.onPause();
            renderer.release();
        }

        @Override
        public void onResume() {
            super.onResume();
            L.log(L.DEBUG,"MyEngine.onResume","onResume");
            renderer.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistering first means a late preference change cannot reload settings on behalf
            // of a destroyed engine.
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            if (renderer != null) {
                renderer.release();
            }
            // Dropped after release; the null check above lets a repeated onDestroy pass without a
            // second release.
            renderer = null;


        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Every setting is reloaded whatever key changed, so any single edit refreshes all the
            // static fields.
            Preferences.reloadPreferences(getApplicationContext());
            // Set on every change, not only on colour keys; it is never cleared here.
            Preferences.bClockColorsChanged = true;
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            // Passes home-screen scroll offsets straight to the renderer unchanged.
            renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }


    }
}
