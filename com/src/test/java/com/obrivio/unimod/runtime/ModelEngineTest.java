/*
 * Tests a stand-alone model engine built from hand-made model structure, event processor,
 * controlled-objects manager and event-providers manager. Each of these records its calls in one
 * shared synchronized log. The test queues five events, and the engine's pump thread runs them
 * through the processor until a final state is reached. The engine then disposes both managers,
 * and the providers' dispose posts to a PostBox that the test thread waits on. The test then
 * checks the order of the log and the config left in the config manager.
 */
package com.obrivio.unimod.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obrivio.common.concurrent.PostBox;
import com.obrivio.common.exception.CommonException;
import com.obrivio.common.exception.SystemException;
import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.config.DistinguishConfigManager;
import com.obrivio.unimod.runtime.context.StateMachineContext;
import com.obrivio.unimod.runtime.context.StateMachineContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ModelEngineTest {
    /**
     * Synchronized because the pump thread appends while the test thread reads the whole list at
     * the end.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Carries one signal from the providers' dispose on the pump thread to the waiting test
     * thread.
     */
    private final PostBox disposed = new PostBox();
    private final DistinguishConfigManager configs = new DistinguishConfigManager();
    /**
     * Volatile because it is written on the pump thread and read on the test thread to join and
     * check it.
     */
    private volatile Thread pump;

    /**
     * getConfigManager returns the same configs object for every machine, so the result of a run
     * can be read back from configs under path M.
     */
    private final ModelStructure structure = new ModelStructure() {
        public StateMachinePath getRootPath() {
            return new StateMachinePath("M");
        }

        public StateMachineConfigManager getConfigManager(String stateMachine) {
            return configs;
        }

        public StateMachineConfig getTopConfig(String stateMachine) {
            return new StateMachineConfig("Top");
        }

        // A config is final when its active state ends with "end", for example "Sleep-a-b-end".
        public boolean isFinal(String stateMachine, StateMachineConfig config) {
            return config.getActiveState().endsWith("end");
        }
    };

    /** Appends each event's name to the state; "bad" fails. */
    private final AbstractEventProcessor processor = new AbstractEventProcessor() {
        public ModelStructure getModelStructure() {
            return structure;
        }

        // Records the calling thread as the pump. A "bad" event throws before any new config is
        // built, so the state stays as it was.
        protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path,
                                             StateMachineConfig config) throws SystemException {
            pump = Thread.currentThread();
            log.add("process " + event.getName());
            if ("bad".equals(event.getName())) {
                throw new SystemException(new IllegalStateException("bad event"));
            }
            // Chains the event name onto the state, for example "Sleep" and event "a" give
            // "Sleep-a".
            return new StateMachineConfig(config.getActiveState() + "-" + event.getName());
        }

        // The expected log shows this called once, before any event, on the Top config; the chain
        // of names then starts from "Sleep".
        protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path,
                                                           StateMachineConfig config) {
            log.add("stable from " + config.getActiveState());
            return new StateMachineConfig("Sleep");
        }
    };

    private final ControlledObjectsManager objects = new ControlledObjectsManager() {
        public void init(ModelEngine engine) {
            log.add("objects init");
        }

        public void dispose() {
            log.add("objects dispose");
        }

        public ControlledObject getControlledObject(String coName) {
            return null;
        }
    };

    private final EventProvidersManager providers = new EventProvidersManager() {
        public void init(ModelEngine engine) {
            log.add("providers init");
        }

        public void dispose() {
            log.add("providers dispose");
            // Posted last, so once receive returns, every dispose entry is already in the log.
            disposed.send();
        }

        public EventProvider getEventProvider(String epName) {
            return null;
        }
    };

    /**
     * The timeout fails the test instead of hanging it if dispose never posts.
     */
    @Test(timeout = 10000)
    public void processesEventsInOrderPastErrorsUntilFinalState() throws CommonException, InterruptedException {
        ModelEngine engine = ModelEngine.createStandAlone(new QueuedHandler(), processor, objects, providers);
        engine.start();
        // Trace: a gives Sleep-a, bad throws and leaves Sleep-a, b gives Sleep-a-b, and end gives
        // Sleep-a-b-end, which is final. The expected log has no "process after", so the engine
        // must stop taking events at the final state.
        for (String name : new String[] {"a", "bad", "b", "end", "after"}) {
            engine.getEventManager().handle(new Event(name), StateMachineContextImpl.create());
        }

        // Blocks until providers' dispose has sent.
        disposed.receive();
        // Bounded join, so a pump that keeps running is reported by the assertion below rather
        // than by the timeout.
        pump.join(5000);
        assertFalse("the queue is stopped", pump.isAlive());
        assertEquals(Arrays.asList("objects init", "providers init", "stable from Top", "process a", "process bad",
                                   "process b", "process end", "objects dispose", "providers dispose"), log);
        assertEquals("Sleep-a-b-end", configs.getConfig(new StateMachinePath("M")).getActiveState());
    }
}
