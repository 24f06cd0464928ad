/*
 * Fans each open, write and close call out to a configured list of writers, in list order.
 */
package com.brivatix.stores.integration.writer;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IWriter;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompoundWriter implements IWriter<Object> {

	final static Log logger = LogFactory.getLog(CompoundWriter.class);
	
	
	List<IWriter<Object>> writers;
	
	
	@Override
	public void write(Object data) {

		// A null list turns every call into a no-op.
		if(writers != null) {
			for (IWriter<Object> w : writers) {
				w.write(data);
			}
		}
		
	}

	@Override
	public void close() {
		if(writers != null) {
			
			for (IWriter<Object> w : writers) {
				// A failing close is logged so that the remaining writers still get closed.
				// Failures in open and write propagate and skip the writers after the failing one.
				try {
					w.close();
				} catch(Exception e) {
					logger.error(e,e);
				}
			}
		}
	}

	@Override
	public void open(Context context) {
		if(writers != null) {
			for (IWriter<Object> w : writers) {
				w.open(context);
			}
		}
	}

	public void setWriters(List<IWriter<Object>> writers) {
		this.writers = writers;
	}
	
}
