/*
 * Describes one disk type by numeric id, name, descriptor text and logo string, each with plain
 * accessors that store values unchanged.
 */
package com.ralnoria.pcs;

/**
 * A cloud disk type offered by the server.
 */
public class CloudDiskType {
	/**
	 * typeID is an int and reads 0 until setTypeID runs.
	 */
	private int typeID;
	private String typeName;
	private String typeDiscriptor;
	private String typeLogo;

	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeDiscriptor() {
		return typeDiscriptor;
	}
	public void setTypeDiscriptor(String typeDiscriptor) {
		this.typeDiscriptor = typeDiscriptor;
	}
	public String getTypeLogo() {
		return typeLogo;
	}
	public void setTypeLogo(String typeLogo) {
		this.typeLogo = typeLogo;
	}
}
