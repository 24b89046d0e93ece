package ru.ifmo.hydro;

import com.obrivio.common.exception.CommonException;
import com.obrivio.unimod.runtime.EventProvider;
import com.obrivio.unimod.runtime.ModelEngine;

/**
 * Event provider "p1": hands the engine to Hydro, whose window and polling thread send the
 * events.
 */
public class CustomEventProvider implements EventProvider {

	public void init(ModelEngine engine) throws CommonException {
		Hydro.init(engine);
	}

	public void dispose() {
	}
}
