package fendania.vizclock.Object;

import java.util.ArrayList;
import java.util.List;

/**
 * Float offsets into the per-corner normal list for corners sharing one vertex.
 */
public class VertexGroup {
	
	public List<Integer> lVertexList = new ArrayList<Integer>();
 	
	//  Add a normal list index to the group
 	public void AddToGroup(int v) {
 		lVertexList.add(v);
 	}
 	//  Destroy the object	
  	public void Destroy(){
  		lVertexList.clear();
  	}
  	
	
}
