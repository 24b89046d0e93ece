/*
 * Routes each event from the runtime engine to the single state machine A1, whose nested processor
 * holds the transition table. That processor decodes the active state name and the event name to
 * int codes, picks the matching transition, notifies the runtime's listeners around every step and
 * output action, and returns a new configuration naming the next state. Model1ModelStructure tells
 * the engine that A1 is the root machine, that it starts in Top and that s2 is final. The
 * controlled object o1 is looked up once through setControlledObjectsMap, which must run before
 * any event is processed, and every transition then shares it.
 */
package ru.ifmo.hydro;

import com.obrivio.common.exception.SystemException;
import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.AbstractEventProcessor;
import com.obrivio.unimod.runtime.ControlledObjectsMap;
import com.obrivio.unimod.runtime.EventProcessorException;
import com.obrivio.unimod.runtime.ModelStructure;
import com.obrivio.unimod.runtime.StateMachineConfig;
import com.obrivio.unimod.runtime.StateMachineConfigManager;
import com.obrivio.unimod.runtime.StateMachinePath;
import com.obrivio.unimod.runtime.config.DistinguishConfigManager;
import com.obrivio.unimod.runtime.context.StateMachineContext;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class Model1EventProcessor extends AbstractEventProcessor {
	/**
	 * Maps a state machine name to its switch code. Any other name, including null, gives -1,
	 * which every caller sends to its default branch and turns into an EventProcessorException.
	 */
	private int decodeStateMachine(String sm) {
		if ("A1".equals(sm)) {
			return 1;
		} else {
			return -1;
		}
	}
	
	
	
	/**
	 * Built once per processor and handed to the engine through getModelStructure; the inner class
	 * reads _A1, so it shares this instance's A1 processor and its decodeState.
	 */
	private ModelStructure modelStructure = new Model1ModelStructure();

	private static final int A1 = 1;
	/**
	 * Nested processor for A1; its controlled object stays null until setControlledObjectsMap
	 * runs.
	 */
	private A1EventProcessor _A1 = new A1EventProcessor();
	
	

	public Model1EventProcessor() {
	}

	public ModelStructure getModelStructure() {
		return modelStructure;
	}
	
	/**
	 * Stores the map in the base class, then lets A1 fetch o1 from it; without this call every
	 * transition action would be invoked on a null o1 and fail with a NullPointerException.
	 */
	public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
		super.setControlledObjectsMap(controlledObjectsMap);
		
		_A1.init(controlledObjectsMap);
	}
	
	/**
	 * Handles one event for the machine named by path, of which only A1 is known. Any exception
	 * from the nested processor that is not already a SystemException is wrapped in one, so
	 * callers see a single exception type.
	 */
	protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
		int sm = decodeStateMachine(path.getStateMachine());

		try {			
			switch (sm) {
			case A1:
				return _A1.process(event, context, path, config);
			default:
				throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
			}
		} catch (Exception e) {
			if (e instanceof SystemException) {
				throw (SystemException)e;
			} else {
				throw new SystemException(e);
			}
		}
	}
	
	/**
	 * Same dispatch and wrapping as process, but resolves A1 from the pseudo state Top to a stable
	 * state without consuming an event.
	 */
	protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
		int sm = decodeStateMachine(path.getStateMachine());

		try {
			switch (sm) {
			case A1:
				return _A1.transiteToStableState(context, path, config);
			default:
				throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
			}
		} catch (Exception e) {
			if (e instanceof SystemException) {
				throw (SystemException)e;
			} else {
				throw new SystemException(e);
			}
		}
	}

	/**
	 * Describes the model to the engine: one machine, A1, with a DistinguishConfigManager
	 * registered under its name.
	 */
	private class Model1ModelStructure implements ModelStructure {
		private Map configManagers = new HashMap();
		
		Model1ModelStructure() {
			configManagers.put("A1", new DistinguishConfigManager());
		}

		public StateMachinePath getRootPath() throws EventProcessorException {
			return new StateMachinePath("A1");
		}

		/**
		 * Plain HashMap lookup, so a name other than A1 yields null rather than an exception,
		 * unlike getTopConfig and isFinal.
		 */
		public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
			return (StateMachineConfigManager)configManagers.get(stateMachine);
		}

		/**
		 * A1 always begins in the Top configuration, which transiteToStableState then moves on to
		 * Sleep.
		 */
		public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
			int sm = decodeStateMachine(stateMachine);
			switch (sm) {
			case A1:
				return new StateMachineConfig("Top");
			default:
				throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
			}
		}

		/**
		 * Only s2 counts as final; any other or unknown state name of A1 gives false, while an
		 * unknown machine name throws.
		 */
		public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
			int sm = decodeStateMachine(stateMachine);
			switch (sm) {
			case A1: {
				int state = _A1.decodeState(config.getActiveState());
				switch (state) {
				case A1EventProcessor.s2:
					return true;
				default:
					return false;
				}
			}
			default:
				throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
			}
		}
	}

	/**
	 * Holds A1's transition table. Every method first decodes the active state name to a code;
	 * names are compared as exact strings, so a state or event the table does not list falls to a
	 * default branch.
	 */
	private class A1EventProcessor {
		/**
		 * These codes only serve as switch labels; their values carry no order between states.
		 */
		private static final int Top = 1;
		private static final int Reverse = 2;
		private static final int Neutral = 3;
		private static final int s1 = 4;
		private static final int Gear4 = 5;
		private static final int Gear2 = 6;
		private static final int Gear3 = 7;
		private static final int s2 = 8;
		private static final int Sleep = 9;
		private static final int Gear5 = 10;
		private static final int Gear1 = 11;
		
		/**
		 * Unknown names and null give -1, which no switch lists, so callers reach their default
		 * branch.
		 */
		private int decodeState(String state) {
			if ("Top".equals(state)) {
				return Top;
			} else if ("Reverse".equals(state)) {
				return Reverse;
			} else if ("Neutral".equals(state)) {
				return Neutral;
			} else if ("s1".equals(state)) {
				return s1;
			} else if ("Gear4".equals(state)) {
				return Gear4;
			} else if ("Gear2".equals(state)) {
				return Gear2;
			} else if ("Gear3".equals(state)) {
				return Gear3;
			} else if ("s2".equals(state)) {
				return s2;
			} else if ("Sleep".equals(state)) {
				return Sleep;
			} else if ("Gear5".equals(state)) {
				return Gear5;
			} else if ("Gear1".equals(state)) {
				return Gear1;
			} else {
				return -1;
			}
		}
		
		private static final int e4 = 1;
		private static final int e2 = 2;
		private static final int e7 = 3;
		private static final int e5 = 4;
		private static final int e1 = 5;
		private static final int e3 = 6;
		private static final int e6 = 7;
	
		
		/**
		 * An unknown or null event name gives -1, which matches no case, so lookForTransition
		 * leaves the state as it is.
		 */
		private int decodeEvent(String event) {
			if ("e4".equals(event)) {
				return e4;
			} else if ("e2".equals(event)) {
				return e2;
			} else if ("e7".equals(event)) {
				return e7;
			} else if ("e5".equals(event)) {
				return e5;
			} else if ("e1".equals(event)) {
				return e1;
			} else if ("e3".equals(event)) {
				return e3;
			} else if ("e6".equals(event)) {
				return e6;
			} else {
				return -1;
			}
		}
	
		
		
		/**
		 * Receives every output action call; assigned by init.
		 */
		private Hydro o1;
		

		A1EventProcessor() {
		}
		
		
		private void init(ControlledObjectsMap controlledObjectsMap) {
			
			o1 = (Hydro)controlledObjectsMap.getControlledObject("o1");
			
		}
	
		/**
		 * Order matters: lookForTransition may move to a new state, transiteToStableState then
		 * leaves Top if the machine is there, and executeSubmachines checks the result, throwing
		 * if the state is still Top or unknown. Example: in Gear1 with event e1 the returned
		 * configuration is Gear2.
		 */
		private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			config = lookForTransition(event, context, path, config);
			config = transiteToStableState(context, path, config);
			executeSubmachines(event, context, path, config);
			return config;
		}
	
		
		/**
		 * A1 has no nested machines, so each known state does nothing here; the switch only
		 * rejects Top and unknown names with an EventProcessorException.
		 */
		private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			int state = decodeState(config.getActiveState());
	
			switch (state) {
			case Reverse:
				break;
			case Neutral:
				break;
			case s1:
				break;
			case Gear4:
				break;
			case Gear2:
				break;
			case Gear3:
				break;
			case s2:
				break;
			case Sleep:
				break;
			case Gear5:
				break;
			case Gear1:
				break;
			default:
				throw new EventProcessorException("State with name [" + config.getActiveState() + "] is unknown for state machine [A1]");
			}
		}
		
		/**
		 * Only Top is unstable: it passes through s1 to Sleep on NO_EVENT, firing the
		 * come-to-state and transition-found notifications in the order listeners expect, and
		 * yields Sleep. Any other state is returned unchanged.
		 */
		private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			int state = decodeState(config.getActiveState());
	
			switch (state) {
			case Top:
				fireComeToState(context, path, "s1");
				
				Event event = Event.NO_EVENT;
				// The transition id has an empty event part, since this step needs no event.
				fireTransitionFound(context, path, "s1", event, "s1#Sleep##true");
				
				fireComeToState(context, path, "Sleep");
				
				return new StateMachineConfig("Sleep");
			default:
				return config;
			}
		}
		
		
		
		/**
		 * Finds the transition of the active state that matches the event. Each id joins source,
		 * target, event and a trailing true with #. A known state with an unmatched event, or an
		 * unknown event (code -1), keeps the config; Top, s1, s2 or an unknown state throw, so an
		 * event arriving after the machine reached the final s2 is an error.
		 */
		private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			BitSet calculatedInputActions = new BitSet();

			int state = decodeState(config.getActiveState());

	
			int eventCode = decodeEvent(event.getName());
			
			switch (state) {
			// Reverse has a single exit: e5 back to Neutral.
			case Reverse: {
				switch (eventCode) {
				case e5: {
				    // Listeners see candidate, then found, then the state entry, then the output
				    // action bracketed by before and after notifications.
				    fireTransitionCandidate(context, path, "Reverse", event, "Reverse#Neutral#e5#true");

					fireTransitionFound(context, path, "Reverse", event, "Reverse#Neutral#e5#true");
					
					fireComeToState(context, path, "Neutral");
					
					fireBeforeOutputActionExecution(context, path, "Reverse#Neutral#e5#true", "o1.z1");
					 o1.z1(context);
					fireAfterOutputActionExecution(context, path, "Reverse#Neutral#e5#true", "o1.z1");
					
					return new StateMachineConfig("Neutral");
				 }
				default:
					break;
				}
				}
				break;
			// Neutral has three exits: e4 to Reverse, e3 to Gear1 and e6 to the final state s2.
			case Neutral: {
				switch (eventCode) {
				case e4: {
				    fireTransitionCandidate(context, path, "Neutral", event, "Neutral#Reverse#e4#true");

					fireTransitionFound(context, path, "Neutral", event, "Neutral#Reverse#e4#true");
					
					fireComeToState(context, path, "Reverse");
					
					fireBeforeOutputActionExecution(context, path, "Neutral#Reverse#e4#true", "o1.z8");
					 o1.z8(context);
					fireAfterOutputActionExecution(context, path, "Neutral#Reverse#e4#true", "o1.z8");
					
					return new StateMachineConfig("Reverse");
				 }
				case e3: {
				    fireTransitionCandidate(context, path, "Neutral", event, "Neutral#Gear1#e3#true");

					fireTransitionFound(context, path, "Neutral", event, "Neutral#Gear1#e3#true");
					
					fireComeToState(context, path, "Gear1");
					
					fireBeforeOutputActionExecution(context, path, "Neutral#Gear1#e3#true", "o1.z3");
					 o1.z3(context);
					fireAfterOutputActionExecution(context, path, "Neutral#Gear1#e3#true", "o1.z3");
					
					return new StateMachineConfig("Gear1");
				 }
				case e6: {
				    fireTransitionCandidate(context, path, "Neutral", event, "Neutral#s2#e6#true");

					fireTransitionFound(context, path, "Neutral", event, "Neutral#s2#e6#true");
					
					// Unlike the other exits of Neutral, z2 runs before s2 is announced.
					fireBeforeOutputActionExecution(context, path, "Neutral#s2#e6#true", "o1.z2");
					 o1.z2(context);
					fireAfterOutputActionExecution(context, path, "Neutral#s2#e6#true", "o1.z2");
					
					fireComeToState(context, path, "s2");
					
					return new StateMachineConfig("s2");
				 }
				default:
					break;
				}
				}
				break;
			// Pattern shared by every gear state: e1 goes one gear up and e2 one gear down; z9 on
			// e1 or z10 on e2 runs before the new state is announced, and a second action tied to
			// the target gear runs after it, for example Gear4 on e1 runs z9, enters Gear5, runs
			// z7.
			case Gear4: {
				switch (eventCode) {
				case e1: {
				    fireTransitionCandidate(context, path, "Gear4", event, "Gear4#Gear5#e1#true");

					fireTransitionFound(context, path, "Gear4", event, "Gear4#Gear5#e1#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear4#Gear5#e1#true", "o1.z9");
					 o1.z9(context);
					fireAfterOutputActionExecution(context, path, "Gear4#Gear5#e1#true", "o1.z9");
					
					fireComeToState(context, path, "Gear5");
					
					fireBeforeOutputActionExecution(context, path, "Gear4#Gear5#e1#true", "o1.z7");
					 o1.z7(context);
					fireAfterOutputActionExecution(context, path, "Gear4#Gear5#e1#true", "o1.z7");
					
					return new StateMachineConfig("Gear5");
				 }
				case e2: {
				    fireTransitionCandidate(context, path, "Gear4", event, "Gear4#Gear3#e2#true");

					fireTransitionFound(context, path, "Gear4", event, "Gear4#Gear3#e2#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear4#Gear3#e2#true", "o1.z10");
					 o1.z10(context);
					fireAfterOutputActionExecution(context, path, "Gear4#Gear3#e2#true", "o1.z10");
					
					fireComeToState(context, path, "Gear3");
					
					fireBeforeOutputActionExecution(context, path, "Gear4#Gear3#e2#true", "o1.z5");
					 o1.z5(context);
					fireAfterOutputActionExecution(context, path, "Gear4#Gear3#e2#true", "o1.z5");
					
					return new StateMachineConfig("Gear3");
				 }
				default:
					break;
				}
				}
				break;
			case Gear2: {
				switch (eventCode) {
				case e1: {
				    fireTransitionCandidate(context, path, "Gear2", event, "Gear2#Gear3#e1#true");

					fireTransitionFound(context, path, "Gear2", event, "Gear2#Gear3#e1#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear2#Gear3#e1#true", "o1.z9");
					 o1.z9(context);
					fireAfterOutputActionExecution(context, path, "Gear2#Gear3#e1#true", "o1.z9");
					
					fireComeToState(context, path, "Gear3");
					
					fireBeforeOutputActionExecution(context, path, "Gear2#Gear3#e1#true", "o1.z5");
					 o1.z5(context);
					fireAfterOutputActionExecution(context, path, "Gear2#Gear3#e1#true", "o1.z5");
					
					return new StateMachineConfig("Gear3");
				 }
				case e2: {
				    fireTransitionCandidate(context, path, "Gear2", event, "Gear2#Gear1#e2#true");

					fireTransitionFound(context, path, "Gear2", event, "Gear2#Gear1#e2#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear2#Gear1#e2#true", "o1.z10");
					 o1.z10(context);
					fireAfterOutputActionExecution(context, path, "Gear2#Gear1#e2#true", "o1.z10");
					
					fireComeToState(context, path, "Gear1");
					
					fireBeforeOutputActionExecution(context, path, "Gear2#Gear1#e2#true", "o1.z3");
					 o1.z3(context);
					fireAfterOutputActionExecution(context, path, "Gear2#Gear1#e2#true", "o1.z3");
					
					return new StateMachineConfig("Gear1");
				 }
				default:
					break;
				}
				}
				break;
			case Gear3: {
				switch (eventCode) {
				case e1: {
				    fireTransitionCandidate(context, path, "Gear3", event, "Gear3#Gear4#e1#true");

					fireTransitionFound(context, path, "Gear3", event, "Gear3#Gear4#e1#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear3#Gear4#e1#true", "o1.z9");
					 o1.z9(context);
					fireAfterOutputActionExecution(context, path, "Gear3#Gear4#e1#true", "o1.z9");
					
					fireComeToState(context, path, "Gear4");
					
					fireBeforeOutputActionExecution(context, path, "Gear3#Gear4#e1#true", "o1.z6");
					 o1.z6(context);
					fireAfterOutputActionExecution(context, path, "Gear3#Gear4#e1#true", "o1.z6");
					
					return new StateMachineConfig("Gear4");
				 }
				case e2: {
				    fireTransitionCandidate(context, path, "Gear3", event, "Gear3#Gear2#e2#true");

					fireTransitionFound(context, path, "Gear3", event, "Gear3#Gear2#e2#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear3#Gear2#e2#true", "o1.z10");
					 o1.z10(context);
					fireAfterOutputActionExecution(context, path, "Gear3#Gear2#e2#true", "o1.z10");
					
					fireComeToState(context, path, "Gear2");
					
					fireBeforeOutputActionExecution(context, path, "Gear3#Gear2#e2#true", "o1.z4");
					 o1.z4(context);
					fireAfterOutputActionExecution(context, path, "Gear3#Gear2#e2#true", "o1.z4");
					
					return new StateMachineConfig("Gear2");
				 }
				default:
					break;
				}
				}
				break;
			// Sleep leaves only on e7, to Neutral with z1, the same action Reverse and Gear1 run
			// when they enter Neutral on e5.
			case Sleep: {
				switch (eventCode) {
				case e7: {
				    fireTransitionCandidate(context, path, "Sleep", event, "Sleep#Neutral#e7#true");

					fireTransitionFound(context, path, "Sleep", event, "Sleep#Neutral#e7#true");
					
					fireComeToState(context, path, "Neutral");
					
					fireBeforeOutputActionExecution(context, path, "Sleep#Neutral#e7#true", "o1.z1");
					 o1.z1(context);
					fireAfterOutputActionExecution(context, path, "Sleep#Neutral#e7#true", "o1.z1");
					
					return new StateMachineConfig("Neutral");
				 }
				default:
					break;
				}
				}
				break;
			// Gear5 has no e1 transition, so e1 there keeps the state.
			case Gear5: {
				switch (eventCode) {
				case e2: {
				    fireTransitionCandidate(context, path, "Gear5", event, "Gear5#Gear4#e2#true");

					fireTransitionFound(context, path, "Gear5", event, "Gear5#Gear4#e2#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear5#Gear4#e2#true", "o1.z10");
					 o1.z10(context);
					fireAfterOutputActionExecution(context, path, "Gear5#Gear4#e2#true", "o1.z10");
					
					fireComeToState(context, path, "Gear4");
					
					fireBeforeOutputActionExecution(context, path, "Gear5#Gear4#e2#true", "o1.z6");
					 o1.z6(context);
					fireAfterOutputActionExecution(context, path, "Gear5#Gear4#e2#true", "o1.z6");
					
					return new StateMachineConfig("Gear4");
				 }
				default:
					break;
				}
				}
				break;
			// Gear1 returns to Neutral on e5 and shifts up on e1; it has no e2 transition, so e2
			// there is ignored.
			case Gear1: {
				switch (eventCode) {
				case e5: {
				    fireTransitionCandidate(context, path, "Gear1", event, "Gear1#Neutral#e5#true");

					fireTransitionFound(context, path, "Gear1", event, "Gear1#Neutral#e5#true");
					
					fireComeToState(context, path, "Neutral");
					
					fireBeforeOutputActionExecution(context, path, "Gear1#Neutral#e5#true", "o1.z1");
					 o1.z1(context);
					fireAfterOutputActionExecution(context, path, "Gear1#Neutral#e5#true", "o1.z1");
					
					return new StateMachineConfig("Neutral");
				 }
				case e1: {
				    fireTransitionCandidate(context, path, "Gear1", event, "Gear1#Gear2#e1#true");

					fireTransitionFound(context, path, "Gear1", event, "Gear1#Gear2#e1#true");
					
					fireBeforeOutputActionExecution(context, path, "Gear1#Gear2#e1#true", "o1.z9");
					 o1.z9(context);
					fireAfterOutputActionExecution(context, path, "Gear1#Gear2#e1#true", "o1.z9");
					
					fireComeToState(context, path, "Gear2");
					
					fireBeforeOutputActionExecution(context, path, "Gear1#Gear2#e1#true", "o1.z4");
					 o1.z4(context);
					fireAfterOutputActionExecution(context, path, "Gear1#Gear2#e1#true", "o1.z4");
					
					return new StateMachineConfig("Gear2");
				 }
				default:
					break;
				}
				}
				break;
			default:
				// Reached for Top, s1, s2 and any unknown state name.
				throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() + "] in state machine [A1]");
			}
			
			// No transition matched: the same config object is returned, so the state does not
			// change and no notifications fire.
			return config;
		}
	}

	
	/**
	 * Test-and-set on the bit at index: returns whether it was already set and sets it if not, so
	 * the first call for index 3 returns false and every later one returns true.
	 */
	private static boolean isInputActionCalculated(BitSet calculatedInputActions, int index) {
		boolean wasSet = calculatedInputActions.get(index);
		if (!wasSet) {
			calculatedInputActions.set(index);
		}
		return wasSet;
	}

	
}
