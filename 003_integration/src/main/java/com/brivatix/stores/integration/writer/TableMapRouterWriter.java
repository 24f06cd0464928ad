/*
 * Routes each table map in a list to the writer registered under its table name, and forwards open
 * and close to every registered writer.
 */
package com.brivatix.stores.integration.writer;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.ITableMap;
import com.brivatix.stores.integration.IWriter;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableMapRouterWriter implements IWriter<List<ITableMap>> {
	
	final static Log logger = LogFactory.getLog(TableMapRouterWriter.class);


	Map<String, IWriter<Object>> writersByTable;
	
	@Override
	public void write(List<ITableMap> data) {
		for (ITableMap tableMap : data) {
			// A table with no registered writer is logged and skipped, and the remaining maps are
			// still written.
			IWriter<Object> writer = this.writersByTable.get(tableMap.getTableName());
			if(writer != null)
				writer.write(tableMap);
			else {
				logger.warn("Could not find a writer for table map data with a table of "+ tableMap.getTableName() );
			}
		}
	}

	@Override
	public void close() {
		for (IWriter<Object> w : this.writersByTable.values()) {
			// Close failures are logged so that every writer gets closed.
			try{ w.close(); } catch(Exception ex) { logger.error(ex,ex); }
		}
	}

	@Override
	public void open(Context context) {
		for (IWriter<Object> w : this.writersByTable.values()) {
			w.open(context);
		}
	}

	public void setWritersByTable(Map<String, IWriter<Object>> writersByTable) {
		this.writersByTable = writersByTable;
	}

}
