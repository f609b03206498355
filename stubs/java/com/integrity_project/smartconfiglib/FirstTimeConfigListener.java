package com.integrity_project.smartconfiglib;

/** Stand-in for TI's SmartConfig listener (library not served): the outcome of FirstTimeConfig, on its thread. */
public interface FirstTimeConfigListener {
	enum FtcEvent {
		FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT
	}

	void onFirstTimeConfigEvent(FtcEvent event, Exception e);
}
