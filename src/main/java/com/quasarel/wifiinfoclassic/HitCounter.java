/*
 * Counts hits upward from zero through increment, and orders counters by ascending count so that a
 * sorted list puts the most-hit counter last.
 */
package com.quasarel.wifiinfoclassic;

/**
 * Comparable data structure for counting hits
 */
public class HitCounter implements Comparable{

	private int	count = 0;
	
	public HitCounter(){
	}
	
	@Override
	public int compareTo(Object object) {		
		return compareCount((HitCounter)object);							
	}
	
	public int compareCount(HitCounter hitCounter){
		return getCount()-hitCounter.getCount();
	}	
	
	public int getCount() {
		return count;
	}
	
	public void increment(){
		this.count++;
	}
	

}
