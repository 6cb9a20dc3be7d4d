package fendania.vizclock.Object;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured unit square (x and y from -1 to 1) that MyRenderer rotates by -90 degrees about z,
 * pushes back and scales to fill the screen. It shows the gallery image or BGLevel's level bitmap,
 * uploaded into textures[2].
 */
public class BackgroundObject {
	
	/** Slot in the renderer's texture array: ClockObject uses 0, ClockBarObject 1 */
	private static final int TEXTURE_SLOT = 2;
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	
	/** Texture name, set on the first upload */
	private int iTexture = 0;
	private boolean bTextureLoaded = false;
	
	/** Set by BGLevel when its bitmap has changed; drawLevels uploads it then */
	public boolean bNewBitmap = true;
	
	/** Square as a triangle strip */
	private float fVertices[] = {
			-1.0f, -1.0f, 0.0f,
			 1.0f, -1.0f, 0.0f,
			-1.0f,  1.0f, 0.0f,
			 1.0f,  1.0f, 0.0f
	};
	
	/**
	 * After the -90 degree turn local +x points down the screen and local +y to the right, so s
	 * follows y and t (0 at the bitmap's top row) follows x, which shows the bitmap upright.
	 */
	private float fTextures[] = {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f
	};
	
	public BackgroundObject() {
		// Each Float is 4 bytes
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(fVertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(fVertices);
		vertexBuffer.position(0);
		
		byteBuf = ByteBuffer.allocateDirect(fTextures.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(fTextures);
		textureBuffer.position(0);
	}
	
	/**
	 * Uploads the bitmap as this square's texture.
	 */
	public void loadGLTextureBitmap(GL10 gl, Bitmap bitmap, int[] textures) {
		// The name is kept once generated, so each upload reuses it
		if (textures[TEXTURE_SLOT] == 0) {
			gl.glGenTextures(1, textures, TEXTURE_SLOT);
		}
		iTexture = textures[TEXTURE_SLOT];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, iTexture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bTextureLoaded = true;
	}
	
	/**
	 * Uploads the level bitmap if it is new, then draws it.
	 */
	public void drawLevels(GL10 gl, Bitmap bitmap, int[] textures) {
		if (bNewBitmap) {
			loadGLTextureBitmap(gl, bitmap, textures);
			bNewBitmap = false;
		}
		draw(gl);
	}
	
	/**
	 * Draws nothing until a texture has been uploaded.
	 */
	public void draw(GL10 gl) {
		if (bTextureLoaded) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, iTexture);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, fVertices.length / 3);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
