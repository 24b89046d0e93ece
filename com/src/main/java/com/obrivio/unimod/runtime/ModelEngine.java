package com.obrivio.unimod.runtime;

import com.obrivio.common.exception.CommonException;
import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.context.StateMachineContext;
import com.obrivio.unimod.runtime.context.StateMachineContextImpl;

/**
 * Runs a model's root state machine: keeps its configuration from one event to the next and
 * ends the run once the machine is in a final state.
 *
 */
public class ModelEngine {
    private final QueuedHandler eventManager;
    private final AbstractEventProcessor eventProcessor;
    private final ControlledObjectsManager controlledObjectsManager;
    private final EventProvidersManager eventProvidersManager;

    private ModelEngine(QueuedHandler eventManager, AbstractEventProcessor eventProcessor,
                        ControlledObjectsManager controlledObjectsManager,
                        EventProvidersManager eventProvidersManager) {
        super();

        this.eventManager = eventManager;
        this.eventProcessor = eventProcessor;
        this.controlledObjectsManager = controlledObjectsManager;
        this.eventProvidersManager = eventProvidersManager;
    }

    /**
     * Joins the parts of an engine that runs in this JVM; nothing starts before start.
     */
    public static ModelEngine createStandAlone(QueuedHandler eventManager, AbstractEventProcessor eventProcessor,
                                               ControlledObjectsManager controlledObjectsManager,
                                               EventProvidersManager eventProvidersManager)
            throws CommonException {
        ModelEngine engine =
                new ModelEngine(eventManager, eventProcessor, controlledObjectsManager, eventProvidersManager);

        eventProcessor.setControlledObjectsMap(controlledObjectsManager);
        eventManager.setEngine(engine);

        return engine;
    }

    public QueuedHandler getEventManager() {
        return eventManager;
    }

    /**
     * Inits the controlled objects, then the event providers, then brings the root state machine
     * into its first stable state. Events that arrive meanwhile wait until it is stored.
     */
    public synchronized void start()
            throws CommonException {
        controlledObjectsManager.init(this);
        eventProvidersManager.init(this);

        ModelStructure structure = eventProcessor.getModelStructure();
        StateMachinePath path = structure.getRootPath();
        StateMachineConfig config = eventProcessor.transiteToStableState(StateMachineContextImpl.create(), path,
                                                                         structure.getTopConfig(
                                                                                 path.getStateMachine()));

        structure.getConfigManager(path.getStateMachine()).storeConfig(path, config);
    }

    /**
     * Called by the event manager on its pump thread, one event at a time.
     */
    synchronized void process(Event event, StateMachineContext context)
            throws CommonException {
        ModelStructure structure = eventProcessor.getModelStructure();
        StateMachinePath path = structure.getRootPath();
        StateMachineConfigManager configManager = structure.getConfigManager(path.getStateMachine());
        StateMachineConfig config = eventProcessor.process(event, context, path, configManager.getConfig(path));

        configManager.storeConfig(path, config);

        if (structure.isFinal(path.getStateMachine(), config)) {
            controlledObjectsManager.dispose();
            eventProvidersManager.dispose();
            eventManager.stop();
        }
    }
}
