/*
 * Holds TBService objects without duplicates, judged by equals, for bulk registration or removal
 * through TBMsgMgr.
 */
package com.taobao.mtop.components.msg;

import java.util.Iterator;
import java.util.Vector;

public class TBServices {
	
	private Vector serviceList = new Vector();
	
	public TBServices(){
		
	}
	
	/**
	 * Returns false and adds nothing if an equal service is already present.
	 */
	public boolean addService(TBService service){
		boolean ret =  false;
		do{
			if(serviceList.contains(service))
				break;
			
			serviceList.add(service);
			ret = true;
		}while(false);
		
		return ret;
	}
	
	public Iterator getIterator(){
		return serviceList.iterator();
	}
	
	public boolean removeService(TBService service){
		boolean ret =  false;
		do{
			if(!serviceList.contains(service))
				break;
			
			serviceList.remove(service);
			ret = true;
		}while(false);
		
		return ret;		
	}
}
