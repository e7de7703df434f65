/*
 * Base for cached objects: each gets a fresh UUID, creation and last-use timestamps, a key-value
 * data map and an idle timeout. isValid decides expiry from the last-use time.
 * updateUtilizationDate refreshes that time only while the object is still valid, so an expired
 * object stays expired until its timeout changes.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.dalsavik.ttp.dispatcher.common.utils.UUIDGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCacheObject implements Serializable {

	private static final long serialVersionUID = -3790237079691958100L;
	
	private String UID;
	
	//Contains some arbitrary data and can be accessed via key-value
	private volatile HashMap<String, Object> data = new HashMap<String, Object>();
	
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	private Date timeCreated;
	
	private Date lastUtilization;
	

	
	public HashMap<String, Object> getData() {
		return data;
	}

	/**
	 * Replaces the whole map; because data is volatile, other threads see the new reference.
	 */
	public void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	//store the max idle time in millis, -1 means unlimited timeout
	private int timeOut = -1;
	
	public AbstractCacheObject(){
		this.UID = UUIDGenerator.createNewUUID();
		timeCreated = new Date();
		lastUtilization = new Date();
	}
	
	public boolean isValid(){
		//timeOut -1 means invalidation timeout is not used 
		if(timeOut == -1){
			return true;
		}
		
		Calendar timeStamp = Calendar.getInstance(); 
		timeStamp.setTime(lastUtilization);
		// Elapsed milliseconds since last use: with timeOut 1000, 1000 ms still counts as valid
		// and 1001 ms does not, while a timeOut of 0 keeps the object valid only within its
		// last-use millisecond.
		Long timeDifference = Calendar.getInstance().getTimeInMillis() - timeStamp.getTimeInMillis();
		
		return timeDifference <= timeOut;
	}
	
	public void updateUtilizationDate(){
		// isValid is dispatched dynamically, so a subclass's stricter check, such as
		// DispatcherSession's user test, also blocks the refresh.
		if(this.isValid()){
			lastUtilization = new Date();
		}
	}

	public void setUID(String UID) {
		this.UID = UID;
	}

	public String getUID() {
		return UID;
	}
	

	/**
	 * Writes and getDataValue take the lock. get reads without it.
	 */
	public synchronized void addData(String key, Object value){
		this.data.put(key, value);
	}

	public synchronized Object getDataValue(String key) {
		return this.data.get(key);
	}
	
	public synchronized void removeData(String key){
		data.remove(key);
	}

	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public Object get(String key){
		return getData().get(key);
	}
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("uuid = "+UID+"\n");
		b.append("timeCreated = "+timeCreated.getTime()+"\n");
		b.append("hashCode = "+hashCode()+"\n");
		// Prints each value's toString only, without its key.
		for(String k : data.keySet()){
			b.append("data: "+data.get(k).toString()+"\n");
		}
		
		return b.toString();
	}
}
