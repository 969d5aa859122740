/*
 * Checks DbTask.handle in two ways. The work of a DBNoParamHandler must run off the main thread
 * and deliver its result on the main looper, and a handler cancelled by name must get no
 * onPostExecute. The handler writes the threads it ran on and its result into arrays that each
 * test reads.
 */
package com.up366.common.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.up366.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DbTaskTest {

    /**
     * Index 0 holds the thread of doInBackground and index 1 the thread of onPostExecute.
     */
    private final Thread[] threads = new Thread[2];
    private final Integer[] result = new Integer[1];

    private DbTask.DBNoParamHandler<Integer> handler(String name, final CountDownLatch done) {
        return new DbTask.DBNoParamHandler<Integer>(name) {
            @Override
            protected Integer doInBackground(Void... params) {
                threads[0] = Thread.currentThread();
                // The latch tells the test that the background part has run before it starts
                // idling the looper.
                done.countDown();
                return 42;
            }

            @Override
            protected void onPostExecute(Integer value) {
                threads[1] = Thread.currentThread();
                result[0] = value;
            }
        };
    }

    @Test
    public void resultReachesMainThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DbTask.handle(handler(null, done));
        done.await(5, TimeUnit.SECONDS);
        TestEnv.waitFor(() -> result[0] != null);
        assertEquals(Integer.valueOf(42), result[0]);
        assertNotSame(getMainLooper().getThread(), threads[0]);
        assertSame(getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void cancelledByNameSkipsPostExecute() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DbTask.handle(handler("list", done));
        // The cancel comes right after handle. The latch wait and the sleep give the background
        // part time to finish, and idling the looper runs any queued onPostExecute, so a null
        // result shows it was skipped.
        DbTask.cancleDBHandleByName("list");
        done.await(1, TimeUnit.SECONDS);
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertNull(result[0]);
    }
}
