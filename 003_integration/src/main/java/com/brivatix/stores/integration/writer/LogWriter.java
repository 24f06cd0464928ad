/*
 * Sends each written object to the info log and keeps no state, so open and close do nothing.
 */
package com.brivatix.stores.integration.writer;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogWriter implements IWriter<Object> {

	final static Log logger = LogFactory.getLog(LogWriter.class);
	
	@Override
	public void write(Object data) {
		// The output is whatever the logger makes of the object, usually its toString.
		logger.info(data);
	}

	@Override
	public void close() {
		// noop
	}

	@Override
	public void open(Context context) {
		// noop
	}
	
	
	
}
