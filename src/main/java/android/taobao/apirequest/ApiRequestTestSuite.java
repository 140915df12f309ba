package android.taobao.apirequest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is not a TestCase. This is a collection of TestCases.
 */
public class ApiRequestTestSuite extends TestSuite {

    private TestSuite selfSuite = this;

    public ApiRequestTestSuite() {
    }

    @Override
    public void setName(String name) {
	// Ignores the name given and always uses the class name.
	super.setName(this.getClass().getName());
    }

    /**
     * Adds a new ApiRequestMgrTestCase each call, so calling twice adds it twice.
     */
    public Test suite() {
	selfSuite.addTest(new ApiRequestMgrTestCase());
	return selfSuite;
    }
}
