/*
 * Plain holder for a camera's proof data: public fields start as empty strings, empty lists and a
 * pcsType of -1, for callers to fill in.
 */
package com.ValtaBex.CloudStorage;

import java.util.ArrayList;

///cloud storage info
public class CamProofInfo {
	//property
	public String   cameraID;              //cameraID
	public String   key1;
	public String   key2;
	public Integer  pcsType;
	public ArrayList<String>  proofList;
	public ArrayList<String>  proofListNew;
	
	//init
	public CamProofInfo(){
		cameraID = "";
		key1  = "";
		key2 = "";
		pcsType  = -1;
		proofList = new ArrayList<String>();
		proofListNew = new ArrayList<String>();
	}
};
