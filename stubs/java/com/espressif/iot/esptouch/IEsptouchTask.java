package com.espressif.iot.esptouch;

import java.util.List;

/** Stand-in for Espressif's EspTouch task interface (library not served); see EsptouchTask. */
public interface IEsptouchTask {
	void setEsptouchListener(IEsptouchListener listener);

	List<IEsptouchResult> executeForResults(int expectTaskResultCount);

	void interrupt();
}
