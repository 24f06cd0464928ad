/*
 * Reads comma-separated transaction keys from a file and queues one database republish task per
 * valid line on a fixed pool of ten threads. main first merges any .properties files named in the
 * arguments into the system properties, then builds the Spring context, takes the file path from
 * its fileLocationObject bean and the publisher from it, and feeds each line to the pool. It waits
 * for the pool to finish, then exits with status 0, or with -1 when no file was found.
 */
package com.brivatix.stores.symmetric.utility;

import com.brivatix.stores.symmetric.corp.OutboundSalesDatabasePublisher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class will read transaction keys from a file and attempt to
 * republish the transactions from the database.
 *
 * It uses a multi-thread executor to queue up the work.
 */
public class RepublishSalesTool {
	static final Logger logger = LogManager.getLogger(RepublishSalesTool.class);
	
	public static void main(String[] args) throws Exception {
		loadPropertiesFiles(args);
		
		ApplicationContext ctx = new ClassPathXmlApplicationContext("classpath:anf-republish-sales.xml");
		logger.info("Application context loaded successfully. Processing the transactions now");

		List<File> transactionFiles = findTransactionFiles(args, ctx);
		if(transactionFiles.size() > 0) {		
			// Tasks run concurrently, so transactions may be published in a different order than
			// their lines.
			ThreadPoolExecutor service = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
			final OutboundSalesDatabasePublisher publisher = ctx.getBean(OutboundSalesDatabasePublisher.class);
		
			for(File file : transactionFiles) {
				BufferedReader reader = null;
				
				try {
					reader = new BufferedReader(new FileReader(file));		
					String transactionString = null;
					
					int line = 1;
					do {					
						transactionString = reader.readLine();
						if(transactionString != null) {
							String[] split = transactionString.split(",");
							
							// Lines with more or fewer than four fields, including empty lines
							// (which split to one field), are logged and skipped. For example,
							// "12, 345 ,2,D1" gives store "12", sequence 345, workstation "2" and
							// business day "D1".
							if(split.length == 4) {
								final String storeNumber = split[0].trim();
								// A non-numeric second field throws NumberFormatException out of
								// main, so no later lines are queued.
								final int sequenceNumber = Integer.parseInt(split[1].trim());
								final String workstationNumber = split[2].trim();
								final String businessDay = split[3].trim();
								
								service.execute(new Runnable() {
									@Override
									public void run() {
										logger.info(String.format("Processing transaction for Store #: %s, Transaction #: %s, Workstation #: %s, Business Date: %s", storeNumber, sequenceNumber, workstationNumber, businessDay));		
										publisher.publishFromDatabase(businessDay, storeNumber, workstationNumber, sequenceNumber);
									}
								});	
							} else {
								logger.warn("Line " + line + " was not formatted correctly: " + transactionString);
							}
							// Counts only lines actually read, starting at 1, so the warning shows
							// the line's position in the file.
							line++;
						}
					} while(transactionString != null);		
				} finally {
					IOUtils.closeQuietly(reader);
				}
				
			}
			
			// no more tasks: waits for the queued ones too, not only the running ones
			service.shutdown();
			while(!service.isTerminated()) {
				Thread.sleep(1000);
			}
			logger.info("Successfully posted all the messages");
			System.exit(0);
		} else {
			logger.info("Did not find any transaction files to process");
			System.exit(-1);
		}
	}
	
	/**
	 * Ignores args and returns at most one file: the bean's path, if it is not blank and exists.
	 */
	protected static List<File> findTransactionFiles(String[] args, ApplicationContext ctx) {
		List<File> transactionFiles = new ArrayList<File>();
		String fileLocation = (String)ctx.getBean("fileLocationObject");
		if(StringUtils.isNotBlank(fileLocation)) {
			File file = new File(fileLocation);
			if(file.exists()) {
				transactionFiles.add(file);
			} else {
				logger.warn("Could not find the file: " + file.getAbsolutePath());				
			}
		}		
		return transactionFiles;
	}
	
	protected static void loadPropertiesFiles(String[] args) throws IOException {
		if(args != null && args.length > 0) {
			for(String arg : args) {
				File file = new File(arg);
				if(file.exists()) {					
					// putAll replaces values for keys already set, so for a key in several files
					// the last argument wins. Arguments that are missing or not .properties are
					// skipped silently.
					if(arg.endsWith(".properties")) {
						logger.info("Loading properties from " + file);
						Properties properties = new Properties();
						try (FileInputStream is = new FileInputStream(file)) {
							properties.load(is);
						}
						// merge so that earlier files and JVM defaults are kept
						System.getProperties().putAll(properties);
					} 
				}
			}
		}
	}
	
}
