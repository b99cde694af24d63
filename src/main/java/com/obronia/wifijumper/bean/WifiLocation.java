/*
 * Describes a named wifi zone: an id, a lock flag, a creation time, an optional position and a
 * list of radio cells. containsCellId and hasPosition are the only methods with logic; the rest
 * read or write fields directly, and the cell list is shared by reference with callers of
 * getCellIdList and setCellIdList.
 */
package com.obronia.wifijumper.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WifiLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	
	/**
	 * The id defaults to zero and the name to null; only their setters assign them.
	 */
	private long id;

	private String name;
	
	private boolean locked=false;
	
	/**
	 * Captures the time the object is created; deserialization restores the stored value instead.
	 */
	private Date created=Calendar.getInstance().getTime();
	
	private WifiLocationPosition position=null;
	
	private List<RadioCell> cellIdList=new ArrayList<RadioCell>();
	
	
	public boolean isLocked() {
		return locked;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}


	public Date getCreated() {
		return created;
	}


	public void setCreated(Date created) {
		this.created = created;
	}

	public List<RadioCell> getCellIdList() {
		return cellIdList;
	}

	public void setCellIdList(List<RadioCell> cellIdList) {
		this.cellIdList = cellIdList;
	}

	public WifiLocationPosition getPosition() {
		return position;
	}

	public void setPosition(WifiLocationPosition position) {
		this.position = position;
	}
	
	public boolean hasPosition(){
		return this.position!=null;
	}


	/**
	 * Linear scan comparing only the int ids, so a list holding cells 2 and 9 gives true for 9 and
	 * false for 4, and an empty list gives false.
	 */
	public boolean containsCellId(int myCellId) {
		for(RadioCell rc : cellIdList){
			if(rc.getMyCellId()==myCellId){
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public String toString() {
		
		return new StringBuilder()
						.append("WifiLocation [name=")
						.append(name)
						.append(", created=")
						.append(created)
						.append(", position=")
						.append(position)
						.append(", cellIdList=")
						.append(cellIdList)
						.append(", locked=")
						.append(locked)
						.append("]").toString();
	}
	
	
	
	
}
