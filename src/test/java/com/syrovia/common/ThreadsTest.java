/*
 * Exercises the threading helpers against Robolectric's paused main looper: WorkThread and
 * WaitEvent run on real threads, while DzTimer, MiniFsm ticks, posted events and ProcessIntent
 * deliveries only happen when the test advances the main looper with idle or idleFor. Each test
 * reads its results from the shared log list, which the timer callback, the Fsm and the broadcast
 * handlers all append to, so the asserted order is the order those callbacks ran.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Worker threads, timers, events, the state machine and the in-process broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {
    /**
     * JUnit builds a new test instance per test method, so this list starts empty in every test;
     * tests that check it twice clear it between checks.
     */
    final List<String> log = new ArrayList<String>();

    @Test
    public void workThreadHandlesMessagesOnItsOwnThread() throws Exception {
        final WaitEvent done = new WaitEvent();
        // A one-element array lets the anonymous handler, which can only capture final locals,
        // report the thread it ran on.
        final Thread[] handledOn = new Thread[1];
        WorkThread worker = new WorkThread() {
            @Override
            protected boolean handleMessage(Message msg) {
                handledOn[0] = Thread.currentThread();
                done.wakeupOne();
                return msg.what == 7;
            }
        };
        assertTrue(worker.start());
        assertTrue(worker.sendMessage(7));
        // Blocks for at most 5000 ms until the handler's wakeupOne, so the thread read below has
        // already been written.
        assertTrue(done.waitUntil(5000));
        // The message was handled on the worker's own thread, not the test thread that sent it.
        assertNotSame(Thread.currentThread(), handledOn[0]);
        assertTrue(worker.postRunnable(new Runnable() {
            @Override
            public void run() {
                done.wakeupOne();
            }
        }));
        assertTrue(done.waitUntil(5000));
        // After quit the worker is no longer valid and refuses further messages, which sendMessage
        // reports as false.
        worker.quit();
        assertFalse(worker.isValid());
        assertFalse(worker.sendMessage(7));
    }

    @Test
    public void waitEventsCountWakeups() {
        WaitEvent event = new WaitEvent();
        // With no wakeup pending, the wait times out after 10 ms and returns false.
        assertFalse(event.waitUntil(10));
        event.wakeupOne();
        event.wakeupOne();
        // Two wakeupOne calls stack: they satisfy exactly two waits, and the third wait times out.
        assertTrue(event.waitUntil(10));
        assertTrue(event.waitUntil(10));
        assertFalse(event.waitUntil(10));
        // Unlike wakeupOne, two wakeupOneIf calls in a row leave only one wakeup pending, as the
        // single true wait below shows.
        event.wakeupOneIf();
        event.wakeupOneIf();
        assertTrue(event.waitUntil(10));
        assertFalse(event.waitUntil(10));
        event.wakeupAll();
        // reset drops whatever wakeupAll left pending, so the next wait times out.
        event.reset();
        assertFalse(event.waitUntil(10));
    }

    @Test
    public void timersRunOnceAfterTheirLastStart() {
        DzTimer timer = new DzTimer(new Runnable() {
            @Override
            public void run() {
                log.add("tick");
            }
        });
        // Timeline: started at 0 ms for 100 ms, restarted at 60 ms, so the deadline moves to 160
        // ms; nothing has fired at 120 ms, and one tick has fired at 180 ms.
        timer.start(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        timer.start(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(0, log.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, log.size());
        // A cancel right after restart leaves nothing scheduled, so 200 ms of looper time adds no
        // tick.
        timer.restart();
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, log.size());
    }

    /**
     * As the test below shows, entering PRINTING first enters BUSY, so MiniFsm treats PRINTING as
     * nested in BUSY; IDLE is a separate state.
     */
    static final int IDLE = 0x01000000, BUSY = 0x02000000, PRINTING = 0x02010000, EVENT_GO = 5;

    /**
     * Logs entry, exit and tick events under the state's hex name, and handles EVENT_GO only in
     * BUSY, by moving to IDLE; every other event returns RESULT_NOTTREATED, so it passes on to the
     * enclosing state.
     */
    class Fsm extends MiniFsm {
        Fsm() {
            super("test");
        }

        @Override
        public int stateEvent(int state, int event, int wparam, Object lparam) {
            String name = Integer.toHexString(state);
            if (event == EVENT_ENTRY) log.add("enter " + name);
            else if (event == EVENT_EXIT) log.add("exit " + name);
            else if (event == EVENT_GO && state == BUSY) {
                changeState(IDLE);
                return RESULT_TREATED;
            } else if (event == EVENT_TICK0) log.add("tick " + name);
            return RESULT_NOTTREATED;
        }
    }

    @Test
    public void stateMachineEntersExitsAndBubbles() {
        Fsm fsm = new Fsm();
        fsm.changeState(PRINTING);
        assertEquals("[enter 2000000, enter 2010000]", log.toString());
        assertTrue(fsm.isStateActive(BUSY));
        log.clear();
        // EVENT_GO reaches PRINTING first, which does not treat it, so it passes up to BUSY; the
        // change to IDLE exits the inner state before the outer one and then enters IDLE.
        assertEquals(MiniFsm.RESULT_TREATED, fsm.treatEvent(EVENT_GO));
        assertEquals("[exit 2010000, exit 2000000, enter 1000000]", log.toString());
        assertEquals(IDLE, fsm.getActiveState());
        // IDLE does not handle EVENT_GO, and nothing encloses it, so the event comes back
        // untreated.
        assertEquals(MiniFsm.RESULT_NOTTREATED, fsm.treatEvent(EVENT_GO));
        log.clear();
        fsm.startTick0(100);
        assertTrue(fsm.isTickStarted0());
        // With a 100 ms period, 150 ms of looper time yields exactly one tick, delivered to the
        // active state IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("[tick 1000000]", log.toString());
        fsm.changeState(PRINTING);
        // postEvent only queues the event on the main looper; the state changes after the idle
        // below, when BUSY handles it as before.
        assertTrue(fsm.postEvent(EVENT_GO));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IDLE, fsm.getActiveState());
    }

    @Test
    public void broadcastsReachEachRegisteredHandler() {
        ProcessIntent intent = new ProcessIntent();
        // With no receivers registered, sendBroadcast reports false.
        assertFalse(intent.sendBroadcast(1));
        Handler first = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                log.add("first " + msg.what + " " + msg.getData().getString("k"));
            }
        };
        Handler second = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                log.add("second " + msg.what + " " + msg.obj);
            }
        };
        intent.registerReceiver(first);
        intent.registerReceiver(second);
        // Registering second twice still delivers each broadcast to it once, as the expected log
        // shows.
        intent.registerReceiver(second);
        Message msg = Message.obtain(null, 3, "obj");
        Bundle data = new Bundle();
        data.putString("k", "v");
        msg.setData(data);
        // Delivery is asynchronous: nothing is logged until the looper idles. first reads the
        // Bundle, and second reads obj.
        assertTrue(intent.sendBroadcast(msg));
        // Only second remains registered, so only it gets message 4.
        intent.unregisterReceiver(first);
        assertTrue(intent.sendBroadcast(4, "late"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first 3 v, second 3 obj, second 4 late]", log.toString());
        // The copy made by DzMessage.obtain shares the very same Bundle instance with the original
        // rather than a cloned one.
        Message copy = DzMessage.obtain(msg);
        assertSame(data, copy.getData());
        assertSame(data, msg.getData());
    }
}
