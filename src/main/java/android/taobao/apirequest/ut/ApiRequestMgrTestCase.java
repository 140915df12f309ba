/*
 * Instrumentation tests that drive the request manager singleton through an async fetch, file
 * downloads and blocking fetches. Each download test passes an anonymous d callback. testDownload1
 * and testDownload2 store the result and release a latch, so the test thread can wait up to 60
 * seconds and assert success itself. The other download tests only log result codes, so they fail
 * only when downloadFile throws FileNotFoundException. The sync tests call syncConnect in one of
 * two ways. One form takes a URL, with an optional ApiProperty priority, and returns an ApiResult.
 * The other takes an e object that supplies the URL and turns the body bytes into a UTF-8 string;
 * its returned value is checked.
 */
package android.taobao.apirequest.ut;

import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.d;
import android.taobao.apirequest.e;
import android.taobao.util.TaoLog;
import android.test.InstrumentationTestCase;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements d so the test case itself can be passed as a callback, as testAsyncConnect does; its
 * onDataArrive and onProgress are at the end of the class.
 */
public class ApiRequestMgrTestCase extends InstrumentationTestCase implements d
{
 	
	/**
	 * Drops the inherited throws clause, so any exception from the superclass setup is rethrown
	 * wrapped in RuntimeException and JUnit still reports the test as an error.
	 */
	@Override
	protected void setUp() {
		try {
			super.setUp();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same wrapping as setUp, for the superclass teardown.
	 */
	@Override
	protected void tearDown() {
		
		try {
			super.tearDown();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void testAsyncConnect() {
		// Passes this test case as the callback, so the response reaches the onDataArrive and
		// onProgress methods at the bottom of the class; the method itself returns without
		// waiting.
		ApiRequestMgr.getInstance().asyncConnect("http://img04.cdn.example/tps/i4/T1DZ_XXeBlXXaZVCTS-300-100.png", this);
	}
		
	public void testDownload1() throws InterruptedException
	{
		// A one-element array, because an anonymous class may only capture effectively final
		// locals; the array reference stays fixed while the callback writes its slot.
		final ApiResult[] arrived = new ApiResult[1];
		// Count of one: the single countDown in onDataArrive releases the await below.
		final CountDownLatch done = new CountDownLatch(1);
		try 
		{
			// The callback only keeps the result; the test waits for it and asserts it below, on
			// its own thread, so a failed download fails this test.
			ApiRequestMgr.getInstance().downloadFile("http://m.shop.example",new d(){

				@Override
				public void onDataArrive(ApiResult result) 
				{
					arrived[0] = result;
					done.countDown();
				}

				@Override
				public void onProgress(String uid, int got, int total) 
				{
				}
				
			}, "/sdcard/taobao1.html");	  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If downloadFile throws, the test fails here and never reaches the latch wait.
			fail();
		}
		// await returns false if 60 seconds pass with no callback; the assertion then fails before
		// arrived[0] is read, so a timeout never leads to reading a null result.
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertTrue(arrived[0].isSuccess());
	}	
	
	/**
	 * Same request, target file, callback and checks as testDownload1.
	 */
	public void testDownload2() throws InterruptedException
	{
		final ApiResult[] arrived = new ApiResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		try 
		{
			ApiRequestMgr.getInstance().downloadFile("http://m.shop.example",new d(){

				@Override
				public void onDataArrive(ApiResult result) 
				{
					arrived[0] = result;
					done.countDown();
				}

				@Override
				public void onProgress(String uid, int got, int total) 
				{
				}
				
			}, "/sdcard/taobao1.html");	  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fail();
		}
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertTrue(arrived[0].isSuccess());
	}
	
	// 测试下载一个比较大限制的文件情况
	public void testDownload3() 
	{
		try 
		{			
			// The returned ApiID is kept because cancelConnect needs it to name this download.
			final ApiID downloadid = ApiRequestMgr.getInstance().downloadFile("http://downloads.sourceforge.net/project/vistumbler/Vistumbler%20MDB/Vistumbler%20v10/Vistumbler_v10-2.exe?r=http%3A%2F%2Fsourceforge.net%2F&ts=1337145727&use_mirror=nchc",new d(){

				@Override
				public void onDataArrive(ApiResult result) 
				{
					// A failed result is only logged at error level, not asserted, so this test
					// passes whatever the download returns.
					TaoLog.Logv("TaoSdk.EndUT", "执行结果："+result.resultCode);
					if(!result.isSuccess())
					{
						// 测试执行这行代码即可
						TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
					}
				}

				@Override
				public void onProgress(String uid, int got, int total)
				{
				}
				
			}, "/sdcard/setup2.exe");
						
			// Gives the first download a second to get under way before it is cancelled.
			Thread.sleep(1000);
			ApiRequestMgr.getInstance().cancelConnect(downloadid);
			
			// 取消后重新请求同一个文件（测试下载是否可以重新开始）
			ApiRequestMgr.getInstance().downloadFile("http://downloads.sourceforge.net/project/vistumbler/Vistumbler%20MDB/Vistumbler%20v10/Vistumbler_v10-2.exe?r=http%3A%2F%2Fsourceforge.net%2F&ts=1337145727&use_mirror=nchc",new d(){

				@Override
				public void onDataArrive(ApiResult result) 
				{
					TaoLog.Logv("TaoSdk.EndUT", "执行结果："+result.resultCode);
					if(!result.isSuccess())
					{
						// 测试执行这行代码即可
						TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
					}
				}

				@Override
				public void onProgress(String uid, int got, int total) 
				{
				}
				
			}, "/sdcard/setup2.exe");
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			fail();
		} catch (InterruptedException e) {
			// An interrupt during the sleep skips both the cancel and the second request, and it
			// does not fail the test.
			e.printStackTrace();
		}
	}	
	
	// 测试下载一个比较大限制的文件情况
	public void testDownload4() 
	{
		try 
		{			
			// Single download whose outcome only reaches the log; the method returns as soon as
			// the request has been submitted.
			ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

				@Override
				public void onDataArrive(ApiResult result) 
				{
					TaoLog.Logv("TaoSdk.EndUT", "执行结果："+result.resultCode);
					if(!result.isSuccess())
					{
						// 测试执行这行代码即可
						TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
					}
				}

				@Override
				public void onProgress(String uid, int got, int total)
				{
				}
				
			}, "/sdcard/T1Q2zXXcxoXXXXXXXX.apk");
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			fail();
		}
	}	
	
	
	// 测试下载一个比较大限制的文件情况
	public void testDownload5() 
	{
		try 
		{			
			//下载11路队列
			ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

				// Index shown in this callback's log lines so the eleven downloads can be told
				// apart.
				int m_index = 0;
				
				// Anonymous classes cannot declare constructors with arguments. set is called on
				// the new expression, whose static type is the anonymous class, so the added
				// method is visible; it returns this so the result can be passed straight to
				// downloadFile.
				public d set(int index){
					m_index = index;
					return this;
				}
				
				@Override
				public void onDataArrive(ApiResult result) 
				{
					TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
					if(!result.isSuccess())
					{
						// 测试执行这行代码即可
						TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
					}
				}

				@Override
				public void onProgress(String uid, int got, int total)
				{
					// Multiplying before dividing keeps the integer percentage from truncating to
					// zero: got 300 of total 1200 gives 30000/1200 = 25, whereas 300/1200*100
					// would give 0.
					TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
				}
				
			}.set(1), "/sdcard/1.apk");
			
			 // This call and the nine after it repeat the first one, changing only the index given
			 // to set and the target file name.
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(2), "/sdcard/2.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(3), "/sdcard/3.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(4), "/sdcard/4.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(5), "/sdcard/5.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(6), "/sdcard/6.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(7), "/sdcard/7.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(8), "/sdcard/8.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(9), "/sdcard/9.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(10), "/sdcard/10.apk");
			 
			 ApiRequestMgr.getInstance().downloadFile("http://img01.cdn.example/poster/i1/T1Q2zXXcxoXXXXXXXX.apk ",new d(){

					int m_index = 0;
					
					public d set(int index){
						m_index = index;
						return this;
					}
					
					@Override
					public void onDataArrive(ApiResult result) 
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个执行完成："+result.resultCode);
						if(!result.isSuccess())
						{
							// 测试执行这行代码即可
							TaoLog.Loge("TaoSdk.EndUT", "下载一个超过缺省限制的文件时出错 resultCode:"+result.resultCode);
						}
					}

					@Override
					public void onProgress(String uid, int got, int total)
					{
						TaoLog.Logv("TaoSdk.EndUT", "第"+m_index+"个下载进度 "+got*100/total);
					}
					
				}.set(11), "/sdcard/11.apk");
			 
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			fail();
		}
	}	
	
	public void testsyncConnect1() 
	{
		// The string form of syncConnect blocks and returns an ApiResult directly, so no callback
		// or latch is needed.
		ApiResult result = ApiRequestMgr.getInstance().syncConnect("http://img04.cdn.example/tps/i4/T1DZ_XXeBlXXaZVCTS-300-100.png");
		assertTrue(result.isSuccess()) ;
		// The length check runs only when a body came back; success alone is asserted otherwise.
		if( result.bytedata != null)
		{
			assertTrue(result.bytedata.length == 19901);
		}
	}
		
    /**
     * Shared by the two connector-helper tests below as the URL their e objects return.
     */
    static String SYS_CHECK_URL = "http://m.shop.example/syscheck.htm?v=*&ttid=200001%40taobao_android_3.1.0&clt_act=startup1&imsi=000000000000000&clt_pmodel=HTC%20Desire&imei=000000000000000";
	
    /**
     * 使用优先级 1 同步请求 SYS_CHECK_URL
     * 
     */
	public void testsyncConnectConnectorHelper()
	{
	    ApiProperty ap = new ApiProperty();
	    // Priority 1 is the value this test's log line calls high priority.
	    ap.setPriority(1);
	    TaoLog.Logv("TaoSdk.StartUT", "high priority call syncConnect");
	    // The e object supplies the URL through getApiUrl and the parsing step through syncPaser;
	    // the test expects the String that syncPaser builds to come back as the result.
	    Object iret = ApiRequestMgr.getInstance().syncConnect( new e() {
		@Override
		public String getApiUrl() {
		    return SYS_CHECK_URL;
		}
		@Override
		public Object syncPaser(byte[] data) {
		    // Falls back to an empty string if decoding throws; UTF-8 is a charset every Java
		    // platform must support, so that branch does not run in practice.
		    String strRetData = "";
		    try {
			strRetData = new String(data,"UTF-8");
		    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		    }
		    return strRetData;
		}
	    }, ap );
	    TaoLog.Logv("TaoSdk.StartUT", "high priority syncConnect return");
	    // Any result that is not a String fails the test, null included.
	    if( iret instanceof String ){
		// compareTo returning 0 means an exact match with the CR LF, "success", CR body.
		assertTrue(((String)iret).compareTo("\r\nsuccess\r") == 0) ;
	    }else{
		fail();
	    }
	}
	/**
	 * 使用优先级 2 同步请求 SYS_CHECK_URL
	 * 
	 */
	public void testsyncConnectConnectorHelper2()
	{
	    ApiProperty ap = new ApiProperty();
	    // Differs from the previous test only in priority 2 and its log text.
	    ap.setPriority(2);
	    TaoLog.Logv("TaoSdk.StartUT", "low priority call syncConnect");
	    Object iret = ApiRequestMgr.getInstance().syncConnect( new e() {
		@Override
		public String getApiUrl() {
		    return SYS_CHECK_URL;
		}
		@Override
		public Object syncPaser(byte[] data) {
		    String strRetData = "";
		    try {
			strRetData = new String(data,"UTF-8");
		    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		    }
		    return strRetData;
		}
	    }, ap );
	    TaoLog.Logv("TaoSdk.StartUT", "low prioirity syncConnect return");
	    if( iret instanceof String ){
		assertTrue(((String)iret).compareTo("\r\nsuccess\r") == 0) ;
	    }else{
		fail();
	    }
	}
		
	public void testsyncConnectLowPriority() 
	{
		ApiProperty ap = new ApiProperty();
		ap.setPriority(2);
		// Same fetch and checks as testsyncConnect1, but passes an ApiProperty with priority 2.
		ApiResult result = ApiRequestMgr.getInstance().syncConnect("http://img04.cdn.example/tps/i4/T1DZ_XXeBlXXaZVCTS-300-100.png", ap);
		assertTrue(result.isSuccess()) ;
		if( result.bytedata != null)
		{
			assertTrue(result.bytedata.length == 19901);
		}
	}
	@Override
	public void onDataArrive(ApiResult result) {
		byte[] bytedata = result.bytedata;
	}

	@Override
	public void onProgress(String uid, int got, int total) {
		TaoLog.Logd("ApiRequestMgrTestCase", "image onProgress:"+got+"/"+total);
	}
	

}
