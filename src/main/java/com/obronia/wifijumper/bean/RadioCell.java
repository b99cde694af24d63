/*
 * Records one radio cell id together with the moment its object was created, as a serializable
 * value that wifi zones keep in their cell lists.
 */
package com.obronia.wifijumper.bean;

import java.io.Serializable;
import java.util.Calendar;

public class RadioCell implements Serializable {

	private static final long serialVersionUID = -8632995193929926702L;
	
	private int myCellId;
	
	/**
	 * Set at construction to the current time; setDateAdded may replace it or set it to null.
	 */
	private Calendar dateAdded=Calendar.getInstance();
	
	public RadioCell(int myCellId) {
		super();
		this.setMyCellId(myCellId);
	}
	
	public void setMyCellId(int myCellId) {
		this.myCellId = myCellId;
	}
	
	public int getMyCellId() {
		return myCellId;
	}

	public Calendar getDateAdded() {
		
		// A null date is replaced by a fixed calendar date set through Calendar.set, which keeps
		// the current time of day, and it is stored so later calls return the same object.
		if(dateAdded==null){
			dateAdded=Calendar.getInstance();
			dateAdded.set(1900, Calendar.DECEMBER, 1);
		}

		return dateAdded;
	}

	public void setDateAdded(Calendar dateAdded) {
		this.dateAdded = dateAdded;
	}

	@Override
	public String toString() {
		
		return new StringBuilder()
						.append("RadioCell [myCellId=")
						.append(myCellId)
						.append(", dateAdded=")
						.append(this.getDateAdded().getTime().toGMTString())
						.append("]").toString();
	}

}
