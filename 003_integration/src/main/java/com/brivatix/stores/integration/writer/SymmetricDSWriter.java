/*
 * Collects string rows into one SymmetricDS CSV batch and loads that batch through the engine's
 * dataLoaderService. The expected order is init to obtain the engine, open to start the header,
 * write for each row, and close to append commit and load. Engines are kept in a static map keyed
 * by config reference, so writers that share a reference also share an engine.
 */
package com.brivatix.stores.integration.writer;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IWriter;
import com.brivatix.stores.integration.WriterException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.StandaloneSymmetricEngine;
import org.jumpmind.symmetric.service.IDataLoaderService;
import org.jumpmind.symmetric.util.AppUtils;
import org.springframework.transaction.annotation.Transactional;

public class SymmetricDSWriter implements IWriter<String> {

	final static Log logger = LogFactory.getLog(SymmetricDSWriter.class);
	
	StringBuilder buffer;
	private ISymmetricEngine symmetricEngine;
	private String configFileReference;
	private String nodeId = "setme";
	private static Map<String, ISymmetricEngine> symmetricEngines = new HashMap<String, ISymmetricEngine>();
	
	/**
	 * Each row is trimmed and ends with a newline. open must have created the buffer first.
	 */
	@Override
	public void write(String data) {
		this.buffer.append(data.trim());
		this.buffer.append("\n");
	}

	/**
	 * An engine is built and cached only when none exists yet for this config reference. Otherwise
	 * the cached engine is reused.
	 */
	public void init() {
		symmetricEngine = symmetricEngines.get(configFileReference);
		if(symmetricEngine == null) {
			synchronized(SymmetricDSWriter.class) {
				symmetricEngine = new StandaloneSymmetricEngine(configFileReference);
				symmetricEngines.put(configFileReference, symmetricEngine);
			}
		}
	}
	
	@Override
	@Transactional
	public void close() {
		try {
			// A null buffer means open was never called, so the error is logged and nothing is
			// loaded.
			if(buffer != null) {
				this.buffer.append("commit\n");
				if(logger.isDebugEnabled()) {
					logger.debug("\n--- SymmetricDS CSV --->\n" + buffer +"\n<--- SymmetricDS CSV ---");
				}
				IDataLoaderService dataLoaderService = AppUtils.find("dataLoaderService", symmetricEngine);
				dataLoaderService.loadDataBatch(buffer.toString());
				
			} else {
				logger.error("Unexpected condition.  Closing writer without having buffer data.");
			}
		} catch (IOException ex) {
			// I/O failures from the batch load are rethrown as WriterException.
			throw new WriterException(ex);
		}
	}

	@Override
	public void open(Context context) {
		// Each open discards any earlier buffer and writes the nodeid line and the batch 1 header.
		this.buffer = new StringBuilder();
		buffer.append("nodeid,");
		buffer.append(this.nodeId);
		buffer.append("\n");
		buffer.append("batch,1\n");
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public void setConfigFileReference(String configFileReference) {
		this.configFileReference = configFileReference;
	}
	
}
