/*
 * Builds a JUnit suite holding one ApiRequestMgrTestCase, and always names the suite after this
 * class, ignoring the name passed in.
 */
package android.taobao.apirequest.ut;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ApiRequestTestSuite extends TestSuite{  
	
	private TestSuite test = this;
	
	public void setName(String name)
	{		
		super.setName(this.getClass().getName());
	}
	
	public Test suite() 
	{    	
		test.addTest(new ApiRequestMgrTestCase());

		return test;		
	}
}
