/*
 * Sends start-service messages through the TBMsgMgr singleton and checks how they are routed. A
 * registered service name builds EchoComp from its class name, hands it the packet's parameter and
 * starts it. Failures come back to the session's listener as event ids. Starts arrive in the
 * static started queue and events in the events queue, and both are polled with a timeout because
 * delivery is asynchronous.
 */
package com.taobao.mtop.components.msg;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.taobao.mtop.components.comp.TBBaseComp;
import com.taobao.mtop.components.sdk.SdkEventListener;
import com.taobao.mtop.components.security.TBAuthInfo;
import com.taobao.mtop.components.security.TBSessionData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TBMsgMgrTest {
	/**
	 * The queue is static because EchoComp is a static nested class with no reference to the test
	 * object.
	 */
	static final BlockingQueue<Object> started = new LinkedBlockingQueue<Object>();
	final BlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();

	/** A component the test registers as a service: it takes any non-null parameter. */
	public static class EchoComp extends TBBaseComp {
		private Object param;

		/**
		 * Each call returns a new component, so a parameter never carries over from one message to
		 * the next.
		 */
		public static EchoComp getInstance(TBSessionData session) {
			return new EchoComp();
		}

		@Override
		public boolean setParamsIn(Object param) {
			this.param = param;
			// Returning false for null is what makes the null-parameter send below come back as
			// event 10106 instead of a start.
			return param != null;
		}

		@Override
		public void start() {
			started.add(param);
		}
	}

	/**
	 * Builds a new session for each message, with the given app key and a listener that feeds
	 * events. It then posts a MSG_TYPE_STARTSERVICE message whose packet holds the destination
	 * service name and the parameter.
	 */
	private void send(String appKey, String dst, Object param) {
		TBSessionData session = new TBSessionData(RuntimeEnvironment.getApplication(), new SdkEventListener() {
			@Override
			public void onEvent(int eventId, String extraInfo) {
				events.add(eventId);
			}
		}, new TBAuthInfo(appKey, "secret", "ttid"));
		TBMsgPacket packet = new TBMsgPacket();
		packet.setSessionData(session);
		packet.setDst(dst);
		packet.setParam(param);
		Message m = Message.obtain();
		m.what = TBMsgMgr.MSG_TYPE_STARTSERVICE;
		m.obj = packet;
		TBMsgMgr.getInstance().sendMessage(m);
	}

	@Test
	public void aMessageReachesItsRegisteredServiceOnly() throws Exception {
		TBServices services = new TBServices();
		services.addService(new TBService("test.echo", EchoComp.class.getName()));
		TBMsgMgr.getInstance().registerServices(services);

		send("key", "test.echo", "hello");
		assertEquals("hello", started.poll(10, TimeUnit.SECONDS));

		// an unregistered name or an application without a key fails authentication (10000)
		send("key", "test.unknown", "hello");
		assertEquals(Integer.valueOf(10000), events.poll(10, TimeUnit.SECONDS));
		send("", "test.echo", "hello");
		assertEquals(Integer.valueOf(10000), events.poll(10, TimeUnit.SECONDS));
		// a parameter the component refuses is reported as 10106
		send("key", "test.echo", null);
		assertEquals(Integer.valueOf(10106), events.poll(10, TimeUnit.SECONDS));
		// The first poll took the only successful start, so an empty queue shows that none of the
		// three failing sends started a component.
		assertEquals(0, started.size());
	}
}
