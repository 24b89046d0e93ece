/*
 * Emulates an automatic gearbox: a Swing form passes button and mouse input to the handle methods,
 * which either set the gas-pedal flag or post named events to the UniMod ModelEngine through
 * notify. The z-methods set gear, engine speed and on/off state and push them to the visualizer.
 * While switched on, CustomThread changes rotations by 10 about every 10 ms. Through
 * checkRotations it posts e1 or e2 when the speed reaches a limit. Every method reads and writes
 * the static instance rather than this, so init must run first, and the volatile fields are shared
 * by the UI, engine and polling threads.
 */
package ru.ifmo.hydro;

import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.ControlledObject;
import com.obrivio.unimod.runtime.ModelEngine;
import com.obrivio.unimod.runtime.context.StateMachineContext;
import com.obrivio.unimod.runtime.context.StateMachineContextImpl;

public class Hydro implements ControlledObject, HydroHandle {
	/**
	 * Rotations are held between MIN_ROTATIONS and MAX_ROTATIONS by clamps in checkRotations and
	 * the polling loop; ROTATION_COUNT_PER_TIME is both the step per loop pass and the sleep in
	 * milliseconds.
	 */
	public static final int MAX_ROTATIONS    = 2000;
	public static final int MIN_ROTATIONS    = 1000;
	public static final int ROTATION_COUNT_PER_TIME = 10;
	
	private ModelEngine engine;
	private static Hydro instance;
	
	private HydroVisualizer hydroVisualizer;
	private volatile int rotations = 0;
	public volatile int  gear = 0;
	private volatile boolean gasPedalPressed;
	private volatile boolean switchedOn;
	private CustomThread customThread;
	
	
	public Hydro() {
		System.out.println("Default constructor");
	}
	
	
	/**
	 * @hidden
	 */
	private Hydro (ModelEngine engine) {
		// The form gets this object as its handle, and since init assigns the result to instance,
		// its calls reach the same state; the thread is created here but only started in z1.
		System.out.println("Constructor");
		this.engine = engine;
		this.hydroVisualizer = new HydroVisualizerForm("Эмуляция работы АКПП",this);
		hydroVisualizer.setStatus(0);
		customThread = new CustomThread();
	}
	
	
	/**
	 * @hidden
	 */
	public static void init( ModelEngine engine ) {
		// Must be called before any other method, because they all dereference instance and its
		// engine.
		instance = new Hydro(engine);
	}
	
	
	private void lowGear() {
		this.notify("e2");
	}
	
	
	private void upGear() {
		this.notify("e1");
	}
	
	
	/**
	 * With rotations 2000 and gear 1 to 4, e1 is posted; with rotations 1000 and gear above 1, e2
	 * is posted; reverse (-1) never matches either test, so it is only clamped.
	 */
	private void checkRotations() {
		if (instance.rotations >= MAX_ROTATIONS ) {
			if (instance.gear>0 && instance.gear <5) {
				instance.upGear();
			}	
		}
		else if (instance.rotations <= MIN_ROTATIONS) {
			if (instance.gear >1) {
				instance.lowGear();
			}
		}
		// Clamping after the checks keeps the value inside 1000..2000 even if the thread stepped
		// past a limit.
		if (instance.rotations < MIN_ROTATIONS) {
			instance.rotations = MIN_ROTATIONS;
		}		
		if (instance.rotations > MAX_ROTATIONS) {
			instance.rotations = MAX_ROTATIONS;
		}	
	}
	
	
	/**
	 * @hidden
	 */
	public void notify(String event) {
		// Each event is handled with a newly created context, so nothing is carried between calls
		// here.
		instance.engine.getEventManager().handle(new Event( event ), StateMachineContextImpl.create());
	}
	
	
	/**
	 * Включить гидро
	 */
	public void start() {
		instance.notify("e7");
	}
	
	
	/**
	 * Выключить гидро
	 */
	public void stop() {
		instance.notify("e6");
	}
	
	
	/**
	 * Нажать на газ
	 */
	public void gasPedalPressed() {
		// Only the flag changes; the polling thread reads it on its next pass.
		instance.gasPedalPressed = true;	
	}
	
	
	/**
	 * Отпустить газ
	 */
	public void gasPedalReleased() {
		instance.gasPedalPressed = false;
	}

	
	/**
	 * Включить передачу вперед
	 */
	public void switchToForward() {
		this.notify("e3");
	}
	
	
	/**
	 * Включить передачу назад
	 */
	public void switchToBackward() {
		this.notify("e4");
	}
	
	
	/**
	 * Выключить все передачи (нейтраль)
	 */
	public void switchToNeutral() {
		this.notify("e5");
	}
	
	
	/**
	 * @hidden
	 * Включить передачу один
	 */
	public boolean z3( StateMachineContext control ){
		instance.gear = 1;
		instance.hydroVisualizer.setGear(instance.gear);
		return true;
	}
	
	
	/**
	 * @hidden
	 * Включить передачу два
	 */
	public boolean z4( StateMachineContext control ){
		
		instance.gear = 2;
		instance.hydroVisualizer.setGear(instance.gear);
		return true;
	}
	
	
	/**
	 * @hidden
	 * Включить передачу три
	 */
	public boolean z5( StateMachineContext control ){
		instance.gear = 3;
		instance.hydroVisualizer.setGear(instance.gear);
		return true;
	}
	
	
	/**
	 * @hidden
	 * Включить передачу четыре
	 */
	public boolean z6( StateMachineContext control ){
		
		instance.gear = 4;
		instance.hydroVisualizer.setGear(instance.gear);
		return true;
	}
	
	
	/**
	 * @hidden
	 * Включить передачу пять
	 */
	public boolean z7( StateMachineContext control ){
		instance.gear = 5;
		instance.hydroVisualizer.setGear(instance.gear);
		return true;
	}
	
	
	/**
	 * @hidden
	 * Включить передачу назад
	 */
	public boolean z8( StateMachineContext control ){
		instance.gear = -1;
		instance.hydroVisualizer.setGear(instance.gear);
		return true;
	}
	
	
	/**
	 * @hidden
	 * Включить
	 */
	public boolean z1( StateMachineContext control ){
		// Switching on resets the speed to 1000 and the gear to 0; with the form, status 1 has no
		// effect and status 3 selects Neutral.
		instance.switchedOn = true;
		instance.rotations = MIN_ROTATIONS;
		instance.gear = 0;
		instance.hydroVisualizer.switchOn();
		instance.hydroVisualizer.setGear(instance.gear);
		instance.hydroVisualizer.setStatus(1);
		instance.hydroVisualizer.setStatus(3);
		// The isAlive check stops a second start call on the thread while it is still running.
		if ( !instance.customThread.isAlive()) {
			instance.customThread.start();
		}
		return false;
	}
	
	
	/**
	 * @hidden
	 * Выключить
	 */	
	public boolean z2( StateMachineContext control ){
		// The state is reset and shown before System.exit ends the whole JVM.
		instance.switchedOn = false;
		instance.rotations = 0;
		instance.hydroVisualizer.setRotations(instance.rotations);
		instance.hydroVisualizer.setStatus(0);
		System.exit(0);
		
		return false;
	}
	
	
	/**
	 * Поток для опроса обекта
	 *
	 */
	public class CustomThread extends Thread {
		@Override
		public void run() {
			System.out.println("In the customThread.run");
			
			// Example: from 1000 with the pedal held, 100 passes of +10 reach 2000 in about one
			// second.
			while(instance.switchedOn) {
				if(instance.gasPedalPressed) {
					if ( instance.rotations < MAX_ROTATIONS ) {
						
						instance.rotations += ROTATION_COUNT_PER_TIME;
						
					}
				}
				else {
					if (instance.rotations > MIN_ROTATIONS) {
						
						instance.rotations -= ROTATION_COUNT_PER_TIME;
						
					}
				}
				// Raises any speed below the minimum, such as a reset value of 0, to 1000.
				if(instance.rotations < MIN_ROTATIONS) {
					instance.rotations = MIN_ROTATIONS;
				}
				
				// In neutral (gear 0) no gear change is posted and the upper clamp is skipped.
				if (instance.gear != 0) {
					checkRotations();
				}
				
				instance.hydroVisualizer.setRotations(instance.rotations);
				
				try {
					// The step constant doubles as the 10 ms polling interval.
					Thread.sleep(ROTATION_COUNT_PER_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			}
		}
	}
	
	/**
	 * @hidden
	 * @param control
	 */
	public boolean z9( StateMachineContext control ) {
		// z9 and z10 snap the speed to one limit without posting events or updating the display.
		instance.rotations = MIN_ROTATIONS;
		return true;	
	}
	
	
	/**
	 * @hidden
	 * @param control
	 */
	public boolean z10( StateMachineContext control ) {
		instance.rotations = MAX_ROTATIONS;	
		return true;	
	}
	

}
