package fendania.vizclock.Object;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads an OBJ model on a background thread into flat per-corner vertex, texture, normal and index
 * buffers, and draws them as unindexed triangles once loading has finished.
 */
public class ClockObject {
	// ***********************************************************************************************************
	// Class Description
	// 
	//  Loads an OBJ 3D Model File and allows to display the object on screen 
	//   Supported: V(Vertex) VT(Texture) F(Face as v/vt or v/vt/vn, ignoring the normal value)
	//  	 
	// ***********************************************************************************************************
	private String sFilename = "cubetex.obj";
	private FloatBuffer  vertexBuffer;
	private FloatBuffer  normalBuffer;
	private FloatBuffer  textureBuffer;
	private ShortBuffer	 faceBuffer;
	private int iFaceSize 	= 0;	
	private int iLineNo 	= 0;	
	private int t1 = -1, t2 = -1, t3 = -1;
	private short b1, b2, b3;
	private ByteBuffer   byteBuf; 
	private String[] 	points;
	private String[] 	tridata1, tridata2, tridata3;
	private String[] 	face_normal_texture;
	private String   	line;
	public  boolean		bNewBitmap = true;
	private volatile boolean 	bObjLoaded;
	private volatile boolean 	bBuffers;
		
			
	/**
	 * Returns at once. draw() skips the model until the loader thread has set bBuffers.
	 */
	public ClockObject(Context context, String filename) {
		// Initialize Object 
		sFilename = filename;
		bObjLoaded = false;
		bBuffers = false;
		loadFileThread(context);
	}
	
	//  loadFileThread
	//    Pass the call to LoadObjFile into a thread to safely run the loading in the background 
	private void loadFileThread(final Context context) {
		Thread thread1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reinitialize 
				bBuffers = false;
				bObjLoaded = false;
				// Load the file to the buffers 
				LoadObjFile(context, sFilename);
			}
		});
		thread1.start();
	}	
	
	//  Load the OBJ File
	private void LoadObjFile(Context context, String strModelFilename) {
		// Initialize this models variables
		bObjLoaded = false;
		VertexGroup vertex_group[] 	= new VertexGroup[0];		
		Buffers buffers = new Buffers();
		InputStream 	fileStream 	= null;
		FileInputStream fileStream2 = null;
		BufferedReader 	bufStream 	= null;		
		try {
			iLineNo = 0;
			// These path prefixes are read from the file system. Any other name is opened as an
			// app asset.
			if (strModelFilename.startsWith("/sdcard/") || strModelFilename.startsWith("/mnt/")) {
             	File file2load = new File(strModelFilename);
             	fileStream2 =  new FileInputStream(file2load);	
             	fileStream = fileStream2;
             } 
             else {
            	fileStream = context.getAssets().open(strModelFilename);
            	fileStream2 = null;
             }						
			// Open the file in a buffer stream
    		bufStream = new BufferedReader(new InputStreamReader(fileStream), 8192);
    		// Read the file in a do while loop until we hit the end of the file 
    		boolean bFirstElement = true;
        	String sFileLine = "";
        	// Lines that match no prefix here, such as "vn", comments and groups, are skipped.
        	while ((sFileLine = bufStream.readLine()) != null) {
        		// iterate the buffer line count
        		iLineNo++;
        		// <<< Vertex Texture Coordinate Texture >>> 
        		if (sFileLine.startsWith("vt")) {
        			// Values must be separated by single spaces. A double space gives an empty
        			// token, which Float.parseFloat rejects.
        			line 			= sFileLine.replace("vt ","");
    	    		points 			= line.split(" ");    	    		
    				// V is flipped because OBJ puts v=0 at the bottom of the image, while
    				// texImage2D puts the bitmap's top row at t=0.
    				buffers.lTextureListTMP   = AddTexture(Float.parseFloat(points[0]), (1.0f  - Float.parseFloat(points[1])), buffers.lTextureListTMP );    				
        		}
        		// <<< Vertex Coordinate Vertex >>> 
        		else if (sFileLine.startsWith("v ")){
	    			line 			= sFileLine.replace("v ","");
	    			String[] points = line.split(" ");
					buffers.lVerticesListTMP = AddVertex(Float.parseFloat(points[0]), Float.parseFloat(points[1]), Float.parseFloat(points[2]), buffers.lVerticesListTMP);
        		} 
        		// <<< Vertex/Vertex/Vertex Face >>>    
        		else if (sFileLine.startsWith("f ")){
        			// Only the first three corners are read, so each face must be a triangle. OBJ
        			// indices are 1-based, hence the -1.
        			line 				= sFileLine.replace("f ","");
    	    		face_normal_texture = line.split(" ");    	    		
    				tridata1 = face_normal_texture[0].split("/");
    				b1 = (short) (Short.parseShort(tridata1[0]) - 1);
    				// A corner written as "v//vn" leaves the texture index at its previous value.
    				if (tridata1[1].length() > 0){
    					t1 = Integer.parseInt(tridata1[1].trim()) - 1;
    				}
    				tridata2 = face_normal_texture[1].split("/");
    				b2 = (short) (Short.parseShort(tridata2[0]) - 1);
    				if (tridata2[1].length() > 0){
    					t2 = Integer.parseInt(tridata2[1].trim()) - 1;
    				}
    				tridata3 = face_normal_texture[2].split("/");
    				b3 = (short) (Short.parseShort(tridata3[0]) - 1);
    				if (tridata3[1].length() > 0){
    					t3 = Integer.parseInt(tridata3[1].trim()) - 1;
    				}
        			// Groups are sized to the vertex count seen at the first face, so every "v"
        			// line must come before the first "f" line.
        			if(bFirstElement){
        				vertex_group = new VertexGroup[buffers.lVerticesListTMP.size()];
        				for (int index = 0; index < buffers.lVerticesListTMP.size(); index++)
        					vertex_group[index] = new VertexGroup();
	        			// Turn off the first run boolean 
        				bFirstElement = false;
        			}        			
    				// Passes the float offset of this face's first corner before the corners are
    				// appended. For example, the third face gets 18.
    				vertex_group = AddIndexToGroup(b1, b2, b3, vertex_group, buffers.lLinearVerticesTMP.size()); 
    				buffers.lLinearVerticesTMP  = AddVertexStorageList(b1, b2, b3, buffers.lVerticesListTMP, buffers.lLinearVerticesTMP);
    				buffers.lLinearTexturesTMP  = AddTextureStorageList(t1, t2, t3, buffers.lTextureListTMP, buffers.lLinearTexturesTMP);				
    				// Indices are simply 0, 1, 2, ... because the corners are already unrolled.
    				buffers.lLinearFacesTMP.add(buffers.lLinearFacesTMP.size());
    				buffers.lLinearFacesTMP.add(buffers.lLinearFacesTMP.size());
    				buffers.lLinearFacesTMP.add(buffers.lLinearFacesTMP.size());
        		}
        	} // End of WHILE loop
        	try {
        		// Try and close the file stream, its ok its just a file stream 
        		fileStream.close();
        	} catch (Exception e) {
        		// Trap error and let it pass, if it doesnt close the stream, so be it
        	}
        	try {
        		// Try and close the file stream, its ok its just a file stream 
        		if(fileStream2!=null)
        			fileStream2.close();
        	} catch (Exception e) {
        		// Trap error and let it pass, if it doesnt close the stream, so be it
        	}        	
		} // End of BIG TRY Block, whoo boy!
		catch (IOException e) {
			Log.e("FileLoad", "IOException: Line: " + iLineNo + ", " + e.toString());
			e.printStackTrace();
		} finally {
			// Also closes the file or asset stream when reading stopped early
			try {
				if (bufStream != null)
					bufStream.close();
			} catch (IOException e) { }
		}
		// The order matters. Raw face normals are needed before averaging, and normalizing comes
		// last. Unnormalized cross products scale with triangle area, so larger faces weigh more
		// in the shared normal.
		buffers.lLinearNormalsTMP = calculateFaceNormal(buffers.lLinearFacesTMP, buffers.lLinearVerticesTMP, buffers.lLinearNormalsTMP);	
		bObjLoaded = true;
		buffers.lLinearNormalsTMP  = AverageVertexNormals2(vertex_group, buffers.lLinearNormalsTMP);
		buffers.lLinearNormalsTMP  = Normalize(buffers.lLinearNormalsTMP);
		// Initialize the buffers
		InitializeBuffers(buffers);
		// Clean up the linear buffers and building one
		buffers.Destroy();
        int x = vertex_group.length;
        for (int index = 0; index < x; index++)
        	vertex_group[index].Destroy();
	}
		
	//  ************************** Add functions for the loading and calculation of buffers and piles of numbers 
	private VertexGroup[] AddIndexToGroup(int it1, int it2, int it3, VertexGroup[] vg_array, int faceCnt){
		vg_array[it1].AddToGroup(faceCnt);
		vg_array[it2].AddToGroup(faceCnt+3);
		vg_array[it3].AddToGroup(faceCnt+6);		
		return vg_array;
	}
	/**
	 * Copies x, y, z of each corner's source vertex. Source index i starts at float i*3.
	 */
	private List<Float> AddVertexStorageList(short it1, short it2, short it3, List<Float> lList_Main, List<Float> lList_TMP){
		lList_TMP.add(lList_Main.get(it1 * 3));
		lList_TMP.add(lList_Main.get((it1 * 3) + 1));
		lList_TMP.add(lList_Main.get((it1 * 3) + 2));				
		lList_TMP.add(lList_Main.get(it2 * 3));
		lList_TMP.add(lList_Main.get((it2 *3) + 1));
		lList_TMP.add(lList_Main.get((it2 *3) + 2));	
		lList_TMP.add(lList_Main.get(it3 * 3));
		lList_TMP.add(lList_Main.get((it3 * 3) + 1));
		lList_TMP.add(lList_Main.get((it3 * 3) + 2));	
		return lList_TMP;
	}	
	private List<Float> AddTextureStorageList(int it1, int it2, int it3, List<Float> lList_Main, List<Float> lList_TMP){
		// -1 means no texture index has been seen yet. In that case the face adds no texture
		// coordinates.
		if (it1 != -1) {
			lList_TMP.add(lList_Main.get(it1 * 2));
			lList_TMP.add(lList_Main.get((it1 * 2) + 1));
			lList_TMP.add(lList_Main.get(it2 * 2));
			lList_TMP.add(lList_Main.get((it2 * 2) + 1));
			lList_TMP.add(lList_Main.get(it3 * 2));
			lList_TMP.add(lList_Main.get((it3 * 2) + 1));
		}
		return lList_TMP;
	}		
	private List<Float> AddTexture(float u, float v, List<Float> lList_TMP){
		lList_TMP.add(u);
		lList_TMP.add(v);		
		return lList_TMP;
	}
	private float[] GetTextureArray(List<Float> lList) {
		float[] fReturn = new float[lList.size()];
		for (int i=0; i < lList.size(); i++)
			fReturn[i] = lList.get(i);
		return fReturn;
	}
	
	private static List<Float> AddVertex(float x, float y, float z, List<Float> vList){
		vList.add(x);
		vList.add(y);
		vList.add(z);
		return vList;
	}
	
	private float[] GetNormalListArray(List<Float> lList){
		float[] fReturn = new float[lList.size()];
		for (int i=0; i < lList.size(); i++){
			fReturn[i] = lList.get(i);
		}
		return fReturn;
	}
	
	private static float[] GetVertexArray(List<Float> lList) {
		float[] fReturn = new float[lList.size()];
		for (int i=0; i < lList.size(); i++)
			fReturn[i] = lList.get(i);		
		return fReturn;
	}
		
	/**
	 * Stored as signed short, but drawn as GL_UNSIGNED_SHORT, so up to 65536 corners read back
	 * correctly. That is 21845 triangles.
	 */
	private static short[] GetFacesArray(List<Integer> lList) {
		short[] fReturn = new short[lList.size()];
		for (int i=0; i < lList.size(); i++)			
			fReturn[i] = lList.get(i).shortValue();		
		return fReturn;
	}
	
	//  Normalize the lighting
	private List<Float> Normalize(List<Float> lArray){
    	// A zero-length normal, from a degenerate triangle, divides 0 by 0 and gives NaN.
    	for (int pointer = 0; pointer < lArray.size(); pointer += 3){
            double magnitude = Math.sqrt(lArray.get(pointer) * lArray.get(pointer) + lArray.get(pointer+1) * lArray.get(pointer+1) + lArray.get(pointer+2) * lArray.get(pointer+2));
            lArray.set(pointer, (float)(lArray.get(pointer) / magnitude));
            lArray.set(pointer + 1,(float)(lArray.get(pointer + 1) / magnitude));
            lArray.set(pointer + 2,(float)(lArray.get(pointer + 2) / magnitude));     
    	}
    	return lArray;
	}
 
	/**
	 * Writes the sum, not the mean, into every corner of a shared vertex. Normalize later rescales
	 * it. Vertices used by a single corner keep their face normal.
	 */
	private List<Float> AverageVertexNormals2(VertexGroup[] vg_array, List<Float> lNormal){
    	float new_x, new_y, new_z;
        int   indexVG_List;
        int   list_size;    	
    	for (VertexGroup vg : vg_array){
        	if (vg.lVertexList != null) {
        		List<Integer> lVertex = vg.lVertexList; 
                if (lVertex.size() > 1) {
                	new_x = 0.0f; new_y = 0.0f; new_z = 0.0f;
                	for (int x = 0; x < lVertex.size(); x++){
                		new_x += lNormal.get(lVertex.get(x)); 
                		new_y += lNormal.get(lVertex.get(x) + 1);
                		new_z += lNormal.get(lVertex.get(x) + 2);
                	}
                	list_size = lVertex.size();
                	for (indexVG_List = 0; indexVG_List < list_size; indexVG_List++){
                		lNormal.set(lVertex.get(indexVG_List), new_x);
                		lNormal.set(lVertex.get(indexVG_List) + 1, new_y);
                		lNormal.set(lVertex.get(indexVG_List) + 2, new_z);
                	}
                } 
                lVertex.clear();
        	}
    	}  
    	return lNormal;
	}
	
	private List<Float> TextureCheck(List<Float> lTexture, List<Float> lVertices){
		// Only fills in when the list is empty. A non-empty list is returned unchanged.
		if (lTexture.size() <= 0){ 
			int faces 				= lVertices.size();
			int adjusted_faces 		= faces / 3;
			for (int x = 0; x < adjusted_faces; x++) {
				lTexture.add(0.0f);  lTexture.add(0.0f);  lTexture.add(1.0f);  lTexture.add(0.0f);
				lTexture.add(1.0f);  lTexture.add(1.0f);
			}
		}
		return lTexture;
	}	
	
	  //  calculateFaceNormal (verticies)
	private List<Float> calculateFaceNormal(List<Integer> lFaces, List<Float> lVetices, List<Float> lNormal){
    	// *********************************************************************** 
    	//  Vector1 = Second Point - First Point
    	//  Vector2 = Third Point  - First Point
    	//  Normal = CrossProduct Vector1 & Vector2  (Remember right hand rule)
    	// ***********************************************************************    	
		// Clear the list 
		lNormal.clear();
		int v1 = 0, v2 = 0, v3 = 0;
    	float   fVector1_x, fVector1_y, fVector1_z;
   		float   fVector2_x, fVector2_y, fVector2_z;
		float   normal_x, normal_y, normal_z;
   		for (int i = 0; i < lFaces.size(); i += 3){
            // Get the 3 points that make up this facet
   			try {
   				v1 = lFaces.get(i);
                v2 = lFaces.get(i + 1);
                v3 = lFaces.get(i + 2);
   			} catch (Exception e){
   				Log.e("calculteFaceNormal" , "Error obtaining faces: " + i + ", " + e.getMessage());
   			}
            // Get the first point
            fVector1_x= lVetices.get(v1 * 3);
            fVector1_y= lVetices.get((v1 * 3) + 1);
            fVector1_z= lVetices.get((v1 * 3) + 2);
            // Get the second point
            fVector2_x= lVetices.get(v2 * 3);
            fVector2_y= lVetices.get((v2 * 3) + 1);
            fVector2_z= lVetices.get((v2 * 3) + 2);
            // Vector 1 = second point relative to point 1
            fVector1_x = fVector2_x - fVector1_x;
            fVector1_y = fVector2_y - fVector1_y;
            fVector1_z = fVector2_z - fVector1_z;              
            // Get the Third Vector3 Point relative to point 1 and cross with former.
            fVector2_x = lVetices.get(v3 * 3) - lVetices.get(v1 * 3);
            fVector2_y = lVetices.get((v3 * 3) + 1) - lVetices.get((v1 * 3) + 1);
            fVector2_z = lVetices.get((v3 * 3) + 2) - lVetices.get((v1 * 3) + 2);                
            normal_x   = (fVector1_y * fVector2_z - fVector1_z * fVector2_y);
            // The negated form equals z1*x2 - x1*z2, the y component of the cross product.
            normal_y   = -(fVector1_x * fVector2_z - fVector1_z * fVector2_x);
            normal_z   = (fVector1_x * fVector2_y - fVector1_y * fVector2_x);       
            // after calculation add to the returning array
            //  *** CAUTION WHEN CHANGING NUMBER OF VERTICIES PER FACE ***
            lNormal.add(normal_x);
            lNormal.add(normal_y);
            lNormal.add(normal_z);
            lNormal.add(normal_x);
            lNormal.add(normal_y);
            lNormal.add(normal_z);
            lNormal.add(normal_x);
            lNormal.add(normal_y);
            lNormal.add(normal_z);
    	} // *** End Loop Through Triplets
    	return lNormal;
	}
	
	//  Initialize the Buffers
	private void InitializeBuffers(Buffers buffers) {
		// Set the face size to assist in drawing
		iFaceSize = buffers.lLinearFacesTMP.size();
		// Initialize the buffers
        try{
        	// These fields are null on the first load. clear() only resets position and limit.
        	byteBuf.clear();
        } catch (NullPointerException e) { }
        try{
        	vertexBuffer.clear();
        } catch (NullPointerException e) { }
        try{
        	textureBuffer.clear();
        } catch (NullPointerException e) { }
        try{
        	faceBuffer.clear();
        } catch (NullPointerException e) { }
        // Each Float is 4 bytes
        byteBuf = ByteBuffer.allocateDirect(buffers.lLinearVerticesTMP.size() * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(GetVertexArray(buffers.lLinearVerticesTMP));
        vertexBuffer.position(0);
        buffers.lLinearTexturesTMP  = TextureCheck(buffers.lLinearTexturesTMP, buffers.lLinearVerticesTMP);
        buffers.lLinearVerticesTMP.clear();
        // Each Float is 4 bytes
        byteBuf = ByteBuffer.allocateDirect(buffers.lLinearTexturesTMP.size() * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuf.asFloatBuffer();
        textureBuffer.put(GetTextureArray(buffers.lLinearTexturesTMP));
        textureBuffer.position(0);
        buffers.lLinearTexturesTMP.clear();
        faceBuffer = ShortBuffer.allocate(buffers.lLinearFacesTMP.size());
        faceBuffer.put(GetFacesArray(buffers.lLinearFacesTMP));
        faceBuffer.position(0);
        buffers.lLinearFacesTMP.clear();
        // Each Float is 4 bytes
        byteBuf = ByteBuffer.allocateDirect(buffers.lLinearNormalsTMP.size() * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        normalBuffer = byteBuf.asFloatBuffer();
        normalBuffer.put(GetNormalListArray(buffers.lLinearNormalsTMP));
        normalBuffer.position(0);
        buffers.lLinearNormalsTMP.clear();
		// Buffers have been created!
		bBuffers = true;		
	}	
	
	//  ************************** Rendering and Bitmap Creation 
	public void draw(GL10 gl, Bitmap bitmap, int[] texture) {
		// Set the flag to generate a texture if needed
		if (bNewBitmap) {
			loadGLTexturePreset(gl, bitmap, texture);
			bNewBitmap = false;
		}
		// If the OBJ and BUFFERS have been loaded, proceed with the drawing otherwise do nothing
		if (bObjLoaded && bBuffers) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
			gl.glVertexPointer(	3, 								GL10.GL_FLOAT,	0,  vertexBuffer);   
            gl.glNormalPointer(									GL10.GL_FLOAT,  0,  normalBuffer);   
            gl.glTexCoordPointer(2, 							GL10.GL_FLOAT,  0,  textureBuffer);	
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 				 texture[0]);
            // iFaceSize is the number of indices, three per triangle.
            gl.glDrawElements(GL10.GL_TRIANGLES, iFaceSize,     GL10.GL_UNSIGNED_SHORT, faceBuffer);		
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
	
	//  loadGLTexturePreset (creates a GLTexture) 
	private void loadGLTexturePreset(GL10 gl, Bitmap bitmap, int[] texture) {
	    // The name is generated once; a new bitmap is uploaded into the same texture.
	    if (texture[0] == 0)
	    	gl.glGenTextures(1, texture, 0);
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
	    // Only level 0 is uploaded, so the filters must not be mipmap modes, or the texture would
	    // be incomplete.
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,	GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 	GL10.GL_NEAREST);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	
}//*** END ClockObject CLASS ***
