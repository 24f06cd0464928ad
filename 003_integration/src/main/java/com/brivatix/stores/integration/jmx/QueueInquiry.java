/*
 * Reports the current and maximum message depth of each configured IBM MQ queue as one text line
 * per queue. getResponseList connects in client mode to the queue manager named by the hostname,
 * port, channel and queueManager properties. It opens each queue in queueList for inquiry only,
 * reads its depths, closes it and finally disconnects. Failures are logged rather than thrown, so
 * a caller receives whatever lines were built before the error.
 */
package com.brivatix.stores.integration.jmx;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueInquiry implements AnfMbeanServiceIfc {

    static final Log logger = LogFactory.getLog(QueueInquiry.class);

    private String hostname;
    private String port;
    private String channel;
    private String queueManager;
    private List<String> queueList;

    public List<String> getResponseList() {
        List<String> localList = new Vector<String>();

        MQQueueManager qMgr = null;
        MQQueue destQueue = null;
        try {
            // MQEnvironment fields are static and shared across the JVM, so they are set and used
            // under one lock: concurrent calls with different settings do not interfere.
            synchronized (MQEnvironment.class) {
                MQEnvironment.hostname = hostname;
                // The port is held as a string and parsed here. A null or non-numeric value throws
                // before any connection is made and is caught below, giving an empty list.
                MQEnvironment.port = Integer.valueOf(port);
                MQEnvironment.channel = channel;
                MQEnvironment.properties.put("transport", "MQSeries Client"); // Use client mode.
                qMgr = new MQQueueManager(queueManager);
            }

            // Inquire-only access lets the depths be read without getting or putting messages.
            int openOptions = MQConstants.MQOO_INQUIRE;
            int maxNameLength = 0;
            // A null queueList fails here, and any error inside the loop ends the scan, keeping
            // the lines gathered so far.
            for (String queueName : queueList) {

                maxNameLength = (maxNameLength > queueName.length() ? maxNameLength : queueName.length());
                Map<String, Object> queueMap = new HashMap<String, Object>();
                destQueue = qMgr.accessQueue(queueName, openOptions);
                queueMap.put("NAME", queueName);
                queueMap.put("CURRENTDEPTH", destQueue.getCurrentDepth());
                queueMap.put("MAXDEPTH", destQueue.getMaximumDepth());
                // For example, a queue Q1 holding 5 of at most 5000 messages gives "Q1: 5
                // (current) / 5000 (max) messages."
                localList.add(queueName + ": " + destQueue.getCurrentDepth() + " (current) / " +
                        destQueue.getMaximumDepth() + " (max) messages.");
                try {
                    destQueue.close();
                } catch (Throwable e) {
                    logger.error(e, e);
                }
            }

        } catch (Throwable e) {
            logger.error(e, e);
        } finally {
            try {
                if (destQueue != null)
                    try {
                        destQueue.close();
                    } catch (Throwable t) {
                    }
                if (qMgr != null)
                    try {
                        qMgr.disconnect();
                    } catch (Throwable t) {
                    }
            } catch (Throwable e) {
            }
        }
        return localList;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getQueueManager() {
        return queueManager;
    }

    public void setQueueManager(String queueManager) {
        this.queueManager = queueManager;
    }

    public List<String> getQueueList() {
        return queueList;
    }

    public void setQueueList(List<String> queueList) {
        this.queueList = queueList;
    }
}
