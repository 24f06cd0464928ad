package com.brivatix.stores.integration;

import com.brivatix.stores.integration.common.events.handler.EventLogHandler;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNameAware;

public class XmlMessageRouter implements BeanNameAware {

	static Log logger = LogFactory
			.getLog(XmlMessageRouter.class);

	private Map<String, IntegrationService> xmlTagToIntegrationMapping;
	private IErrorHandler errorHandler;
	private String beanName;
	private String UNHANDLED_REASON_NO_MAPPING = "NO MAPPING";
	private String UNHANDLED_REASON_ERROR = "ERROR";

	public void route(String xml) {

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Routing the following xml message: " + xml);
			}

			// Find a tag in the configured map that is in the xml.
			Set<String> keys = xmlTagToIntegrationMapping.keySet();
			boolean routed = false;
			for (String tag : keys) {
				// Matches by substring, so a tag also matches longer element names that start with
				// it and text inside content.
				if (xml.contains("<" + tag)) {
					EventLogHandler.logInfo(tag, xml);
					// Don't break here so we can send to multiple places
					if (logger.isDebugEnabled()) {
						logger.debug("Routing to an integration to handle the "
								+ tag + " tag.");
					}
					// Every matching tag is routed, so one message can reach several services;
					// order follows the map's key order.
					xmlTagToIntegrationMapping.get(tag).online(xml);
					routed = true;
				}
			}
			// A message is unhandled only if no tag matched at all.
			if (!routed) {
				EventLogHandler.logError(null, xml);
				logger.warn("We received a message that was not routed to a handler: "
						+ xml);
				if (errorHandler != null) {
					errorHandler.errorOccurred(beanName,
							UNHANDLED_REASON_NO_MAPPING, null, xml);
				}
			}
		} catch (RuntimeException e) {
			if (errorHandler == null) {
				throw e;
			} else {
				errorHandler.errorOccurred(beanName, UNHANDLED_REASON_ERROR, e,
						xml);
			}
		}
	}

	/**
	 * This method takes a map where the key is the element name that will be
	 * found in the incoming xml and the value is the integration services that
	 * should handle that message.
	 * 
	 * @param xmlElementToIntegrationMap
	 */
	public void setXmlTagToIntegrationMapping(
			Map<String, IntegrationService> xmlElementToIntegrationMap) {
		this.xmlTagToIntegrationMapping = xmlElementToIntegrationMap;

		if (xmlTagToIntegrationMapping != null) {
			for (String tag : xmlTagToIntegrationMapping.keySet()) {
				logger.info("Initializing xml message router for tag: " + tag);
			}
		}
	}

	public void setErrorHandler(IErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
}
