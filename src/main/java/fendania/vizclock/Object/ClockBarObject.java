package fendania.vizclock.Object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import fendania.vizclock.L;

/**
 * A textured unit square (x and y from -1 to 1) that MyRenderer scales and places as a sound bar
 * or a clock hand. Its texture, a bar colour stripe on the background colour, uses textures[1].
 */
public class ClockBarObject {
	private final String TAG = ClockBarObject.class.getSimpleName();
	
	/** Slot in the renderer's texture array: ClockObject uses 0, BackgroundObject 2 */
	private static final int TEXTURE_SLOT = 1;
	
	/** Size of the bar image */
	private static final int IMAGE_BAR_SIZE = 64;
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	
	/** Texture name, set by loadGLTexture */
	private int iTexture = 0;
	
	/** Square as a triangle strip */
	private float fVertices[] = {
			-1.0f, -1.0f, 0.0f,
			 1.0f, -1.0f, 0.0f,
			-1.0f,  1.0f, 0.0f,
			 1.0f,  1.0f, 0.0f
	};
	
	/** texImage2D puts the bitmap's top row at t=0, so the top edge takes t=0 */
	private float fTextures[] = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f
	};
	
	public ClockBarObject() {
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
	 * Paints the bar image from the two colours and uploads it; caller only labels the log.
	 */
	public void loadGLTexture(GL10 gl, Context context, int[] textures, int barColor, int backgroundColor, String caller) {
		L.log(L.DEBUG, TAG, caller + ": loading bar texture");
		
		Bitmap bitmap = Bitmap.createBitmap(IMAGE_BAR_SIZE, IMAGE_BAR_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(backgroundColor);
		canvas.drawRect(0, 0, IMAGE_BAR_SIZE, IMAGE_BAR_SIZE, paint);
		// The bar fills the middle, leaving a thin edge of background colour on each side
		paint.setColor(barColor);
		canvas.drawRect(IMAGE_BAR_SIZE / 8, 0, IMAGE_BAR_SIZE - IMAGE_BAR_SIZE / 8, IMAGE_BAR_SIZE, paint);
		
		// The name is kept once generated, so colour changes reuse it
		if (textures[TEXTURE_SLOT] == 0) {
			gl.glGenTextures(1, textures, TEXTURE_SLOT);
		}
		iTexture = textures[TEXTURE_SLOT];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, iTexture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
	
	public void draw(GL10 gl) {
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
