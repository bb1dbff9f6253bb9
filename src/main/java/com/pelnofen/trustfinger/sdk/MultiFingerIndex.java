/*
 * Ties each finger selection to an integer index. setIndex changes the shared enum constant, so
 * the new value is seen everywhere.
 */
package com.pelnofen.trustfinger.sdk;

public enum MultiFingerIndex {
	GET_ALL_FINGER(0),
	GET_FIRST_FINGER(1),
	GET_SECOND_FINGER(2),
	GET_THIRD_FINGER(3),
	GET_FOURTH_FINGER(4);
	
	private int index;
	
	private MultiFingerIndex(int index) {
		this.index = index;
	}
	
	public final void setIndex(int index){
		this.index = index;
	}
	
	public final int getIndex(){
		return index;
	}
}
