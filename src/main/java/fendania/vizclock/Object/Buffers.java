package fendania.vizclock.Object;

import java.util.ArrayList;
import java.util.List;

/**
 * Scratch lists used while building object geometry; Destroy empties them.
 */
public class Buffers {

	//L - linear
	/** Objects vertex */
	public List<Float> lLinearVerticesTMP = new ArrayList<Float>();    
    /** Objects normal */
    public List<Float> lLinearNormalsTMP = new ArrayList<Float>();
    /** Objects textures */
    public List<Float> lLinearTexturesTMP = new ArrayList<Float>();
    /** All objects faces */
    public List<Integer> lLinearFacesTMP = new ArrayList<Integer>(); 		
	//Parsed objects
    /** Array of objects vertex */
    public List<Float> lVerticesListTMP = new ArrayList<Float>();
    /** Array of objects normals */
    public List<Float> lNormalsListTMP = new ArrayList<Float>();
    /** Array of objects textures */
    public List<Float> lTextureListTMP = new ArrayList<Float>();
    /**
     * Starts as a single-element array rather than null.
     */
    public float[] NormalsTMP = {0.0f};
    
    
    public void Destroy(){
    	//Free buffers
    	lVerticesListTMP.clear();
    	lNormalsListTMP.clear();
    	lTextureListTMP.clear();
    	
    	lLinearNormalsTMP.clear();
    	lLinearTexturesTMP.clear();
    	lLinearVerticesTMP.clear();
    	lLinearFacesTMP.clear();
    	
    	// After this call NormalsTMP is null, unlike the lists, which stay usable but empty.
    	NormalsTMP = null;
    }
}
