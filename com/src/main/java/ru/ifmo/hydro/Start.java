/*
 * Builds a stand-alone engine from a queued handler, the A1 processor, a manager exposing one
 * Hydro under the name o1 and a manager exposing one CustomEventProvider under p1, then starts it;
 * a CommonException during setup or start is printed.
 */
package ru.ifmo.hydro;

import com.obrivio.common.exception.CommonException;
import com.obrivio.unimod.runtime.ControlledObject;
import com.obrivio.unimod.runtime.ControlledObjectsManager;
import com.obrivio.unimod.runtime.EventProvider;
import com.obrivio.unimod.runtime.EventProvidersManager;
import com.obrivio.unimod.runtime.ModelEngine;
import com.obrivio.unimod.runtime.QueuedHandler;

public class Start {

	public Start() {
	}

	public static void main(String[] args) {
		try {
			ModelEngine me = ModelEngine.createStandAlone(
				new QueuedHandler(),
				new Model1EventProcessor(),
				
				new ControlledObjectsManager() {
					Hydro o1 = new Hydro();
						
					public void init(ModelEngine engine) throws CommonException {
					}
		
					public void dispose() {
					}
		
					// Any other name prints a message and returns null; a null name throws a
					// NullPointerException.
					public ControlledObject getControlledObject(String coName) {
						if (coName.equals("o1")) {
							return o1;
						}
						System.out.println("No such object " + coName + " (look Main.java)");
						return null;
					}
				},
				
				new EventProvidersManager() {
					CustomEventProvider p1 = new CustomEventProvider();
					
					// Initialisation and disposal are forwarded to p1 alone.
					public void init(ModelEngine engine) throws CommonException {
						p1.init(engine);
					}

					public void dispose() {
						p1.dispose();
					}

					public EventProvider getEventProvider(String epName) {
						if (epName.equals("p1")) {
							return p1;
						}
						System.out.println("No such object " + epName + " (look Main.java)");
						return null;
					}
				}
			);
			
			me.start();
		} catch (CommonException e) {
			System.out.println(e.toString());
		}
	}
}
