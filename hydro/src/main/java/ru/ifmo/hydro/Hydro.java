/*
 * Emulates an automatic gearbox whose gear changes go through a UniMod model engine. Button and
 * radio-button handlers post events "e1" to "e7" to the engine's event manager, and the z-numbered
 * methods, each taking a StateMachineContext, change power, gear or rotations and update the
 * visualizer. All state is held by the static instance that init creates, and every method works
 * through that instance, so init must run before any other call. CustomThread, started by z1,
 * steps rotations by 10 about every 10 ms while the car is on. In any non-neutral gear it posts
 * up-shift or down-shift events when rotations reach the limits.
 */
package ru.ifmo.hydro;

import com.obrivio.unimod.core.stateworks.Event;
import com.obrivio.unimod.runtime.ControlledObject;
import com.obrivio.unimod.runtime.ModelEngine;
import com.obrivio.unimod.runtime.context.StateMachineContext;
import com.obrivio.unimod.runtime.context.StateMachineContextImpl;

/**
 * Emulation of hydromechanical automatic gear box.
 * 
 */
public class Hydro implements ControlledObject, HydroHandle {

    /**
     * Тахометр ротации для наданной модели при заданных условиях 
     * при которых значение ротации достигает 2000, 
     * переключение на более высокую передачу
     */
    public static final int MAX_ROTATIONS = 2000;

    /**
     * Тахометр ротации при заданных значений среды выполнения,
     * для которых значение ротации, 
     * переключение на более низкую передачу
     */
    public static final int MIN_ROTATIONS = 1000;

    /**
     * Шаг изменения оборотов за один такт мониторинга.
     */
    public static final int ROTATION_COUNT_PER_TIME = 10;

    /**
     * Ссылка на механизм управления модели
     */
    private ModelEngine engine;

    /**
     * Shared object that every method reads and writes through; it stays null until init, so an
     * earlier call fails with a NullPointerException on instance.
     */
    private static Hydro instance;

    private HydroVisualizer hydroVisualizer;

    /**
     * Volatile because CustomThread changes it while z1, z9, z10 and z2 write it from other
     * threads; while the car is on it is kept within 1000..2000, and z2 sets it to 0.
     */
    private volatile int rotations = 0;

    /**
     * Gear 0 is neutral, 1 to 5 are forward gears set by z3 to z7, and -1 is reverse set by z8.
     */
    public volatile int gear = 0;

    private volatile boolean gasPedalPressed;

    private volatile boolean switchedOn;

    private CustomThread customThread;

    /**
     * Leaves engine, visualizer and thread null; such an object still works only because every
     * method goes through instance.
     */
    public Hydro() {
        System.out.println("Default constructor"); //$NON-NLS-1$
    }

    /**
     * The frame gets this object, so GUI actions reach the same Hydro that init stores as
     * instance.
     */
    private Hydro(ModelEngine engine) {
        System.out.println("Constructor"); //$NON-NLS-1$
        this.engine = engine;
        hydroVisualizer = new HydroVisualizerForm("Hydro emulation", this); //$NON-NLS-1$
        hydroVisualizer.setStatus(0);
        // Created but not started; z1 starts it when the car is switched on.
        customThread = new CustomThread();
    }

    public static void init(ModelEngine engine) {
        instance = new Hydro(engine);
    }

    private void lowGear() {
        notify("e2"); //$NON-NLS-1$
    }

    private void upGear() {
        notify("e1"); //$NON-NLS-1$
    }

    /**
     * Shifts up only in gears 1 to 4 at 2000 rotations or more, so gear 5 and reverse never shift
     * up; shifts down only above gear 1 at 1000 or less. Example: gear 3 at 2000 posts "e1", gear
     * 1 at 1000 posts nothing.
     */
    private void checkRotations() {
    
        if (instance.rotations >= MAX_ROTATIONS) {
            if (instance.gear > 0 && instance.gear < 5) {
                instance.upGear(); 
            }
        } else if (instance.rotations <= MIN_ROTATIONS) {
            if (instance.gear > 1) {
                instance.lowGear();
            }
        }
        // After the shift decision, rotations are clamped back into 1000..2000.
        if (instance.rotations < MIN_ROTATIONS) {
            instance.rotations = MIN_ROTATIONS;
        }
        if (instance.rotations > MAX_ROTATIONS) {
            instance.rotations = MAX_ROTATIONS;
       }
    
    }

    /**
     *  Метод для уведомления процесса принятия решения по запросу
     *  - посылает событие изменения в механизм диспетчирования условий 
     */
    public void notify(String event) {
        // Each event is handled with a freshly created context.
        instance.engine.getEventManager().handle(new Event(event),
                StateMachineContextImpl.create());
    }

    /**
     * Нажатие кнопки Start включает машину
     */
    public void start() {
        instance.notify("e7"); //$NON-NLS-1$
    }

    /**
     * Нажатие кнопки OFF отключает машину
     */
    public void stop() {
        instance.notify("e6"); //$NON-NLS-1$
    }

    /**
     * Нажатие педали газа
     */
    public void gasPedalPressed() {
        instance.gasPedalPressed = true;
    }

    /**
     * Отпускание педали газа
     */
    public void gasPedalReleased() {
        instance.gasPedalPressed = false;
    }

    public void switchToForward() {
        notify("e3"); //$NON-NLS-1$
    }

    public void switchToBackward() {
        notify("e4"); //$NON-NLS-1$
    }

    public void switchToNeutral() {
        notify("e5"); //$NON-NLS-1$
    }

    /**
     * Sets forward gear 1 and shows it; z4 to z7 do the same for gears 2 to 5.
     */
    public boolean z3(StateMachineContext ctx) {
        instance.gear = 1;
        instance.hydroVisualizer.setGear(instance.gear);
        return true;
    }

    public boolean z4(StateMachineContext ctx) {
        instance.gear = 2;
        instance.hydroVisualizer.setGear(instance.gear);
        return true;
    }

    public boolean z5(StateMachineContext ctx) {
        instance.gear = 3;
        instance.hydroVisualizer.setGear(instance.gear);
        return true;
    }

    public boolean z6(StateMachineContext ctx) {
        instance.gear = 4;
        instance.hydroVisualizer.setGear(instance.gear);
        return true;
    }

    public boolean z7(StateMachineContext ctx) {
        instance.gear = 5;
        instance.hydroVisualizer.setGear(instance.gear);
        return true;
    }

    public boolean z8(StateMachineContext ctx) {
        instance.gear = -1;
        instance.hydroVisualizer.setGear(instance.gear);
        return true;
    }

    /**
     * Switches on: rotations go to idle 1000, gear goes to neutral, the direction radios are
     * enabled and Neutral is selected through status 3. The isAlive check keeps a running thread
     * from being started a second time.
     */
    public boolean z1(StateMachineContext ctx) {
        instance.switchedOn = true;
        instance.rotations = MIN_ROTATIONS;
        instance.gear = 0;

        instance.hydroVisualizer.switchOn();
        instance.hydroVisualizer.setGear(instance.gear);
        instance.hydroVisualizer.setStatus(1);
        instance.hydroVisualizer.setStatus(3);

        if (!instance.customThread.isAlive()) {
            instance.customThread.start();
        }
        return false;
    }

    /**
     * Clears the state and the display, then System.exit ends the JVM, so the return is never
     * reached.
     */
    public boolean z2(StateMachineContext ctx) {
        instance.switchedOn = false;
        instance.rotations = 0;
        instance.hydroVisualizer.setRotations(instance.rotations);
        instance.hydroVisualizer.setStatus(0);

        System.exit(0);
        return false;
    }

    /**
     * Background loop that simulates the engine speed.
     */
    public class CustomThread extends Thread {

        public void run() {
            System.out.println("In the customThread.run"); //$NON-NLS-1$
            // Stops once switchedOn turns false; the field is volatile, so this thread sees that
            // change.
            while (instance.switchedOn) {
                // With the pedal held, 1990 rises to 2000 and stays there; when released, 1010
                // falls to 1000 and stays there.
                if (instance.gasPedalPressed) {
                    if (instance.rotations < MAX_ROTATIONS) {
                        instance.rotations += ROTATION_COUNT_PER_TIME;
                    }
                } else if (instance.rotations > MIN_ROTATIONS) {
                    instance.rotations -= ROTATION_COUNT_PER_TIME;
                }
                // Raises any value below 1000, such as the 0 left by z2, to the idle floor.
                if (instance.rotations < MIN_ROTATIONS) {
                    instance.rotations = MIN_ROTATIONS;
                }

                // if non neutral gears
                if (instance.gear != 0) {
                    checkRotations();
                }

                instance.hydroVisualizer.setRotations(instance.rotations);

                try {
                    // ROTATION_COUNT_PER_TIME is also used as the sleep in milliseconds, so going
                    // from 1000 to 2000 takes 100 steps, about one second.
                    Thread.sleep(ROTATION_COUNT_PER_TIME);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets rotations to the idle value; z10 sets them to the maximum.
     */
    public boolean z9(StateMachineContext ctx) {
        instance.rotations = MIN_ROTATIONS;
        return true;
    }

    public boolean z10(StateMachineContext ctx) {
        instance.rotations = MAX_ROTATIONS;
        return true;
    }
}
