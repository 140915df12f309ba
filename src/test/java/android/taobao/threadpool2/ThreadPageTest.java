/*
 * Runs ThreadPage on the shared ThreadPool. One test counts how many of six tasks run at once
 * under a limit of two, then checks that an auto-destroying page leaves the pool once it is idle.
 * The other test holds the only running task on a latch, so three more tasks are all queued. It
 * then checks that they start in ascending priority number and still run after the first task
 * throws.
 */
package android.taobao.threadpool2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPageTest {

	@Test
	public void runsAllTasksAtMostSimulTaskAtOnceThenLeavesThePool() throws Exception {
		ThreadPage page = new ThreadPage(1);
		page.setAutoDestory(true);
		// With the limit at 2, most records the highest value of running ever seen, so a third
		// task running alongside the first two would make it 3 and fail the check below.
		page.setSimulTask(2);
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger most = new AtomicInteger();
		final CountDownLatch firstTwo = new CountDownLatch(2);
		final CountDownLatch done = new CountDownLatch(6);
		for (int i = 0; i < 6; i++) {
			page.execute(new Runnable() {
				public void run() {
					int now = running.incrementAndGet();
					most.accumulateAndGet(now, Math::max);
					// the first two wait for each other: both must run at once
					firstTwo.countDown();
					try {
						firstTwo.await(10, TimeUnit.SECONDS);
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					running.decrementAndGet();
					done.countDown();
				}
			}, 1);
			// the first task waits for the second, so the page is still busy here
			if (i == 0)
				assertTrue(ThreadPool.getInstance().isRegistered(page));
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(2, most.get());
		// Unregistering may happen after the last task returns, so the loop polls up to 100 times
		// at 100 ms, about 10 seconds, before asserting.
		for (int i = 0; i < 100 && ThreadPool.getInstance().isRegistered(page); i++)
			Thread.sleep(100);
		assertFalse(ThreadPool.getInstance().isRegistered(page));
	}

	@Test
	public void waitingTasksStartByPriorityAndAFailingTaskDoesNotStopThePage() throws Exception {
		ThreadPage page = new ThreadPage(1);
		final CountDownLatch gate = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(3);
		final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		// The page runs with no setSimulTask call, and the test relies on this blocked task being
		// the only one running, so all three tasks below wait in the queue until gate opens.
		page.execute(new Runnable() {
			public void run() {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
				throw new IllegalStateException("task failure");
			}
		}, 1);
		for (final int priority : new int[] { 3, 1, 2 }) {
			page.execute(new Runnable() {
				public void run() {
					order.add(priority);
					done.countDown();
				}
			}, priority);
		}
		gate.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Submitted as 3, 1, 2 but expected as 1, 2, 3: the lower number starts first, and the
		// exception thrown by the first task does not stop the rest.
		assertEquals(Arrays.asList(1, 2, 3), order);
	}
}
