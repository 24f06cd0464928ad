/*
 * Sends each published text to JMS with convertAndSend on the template's default destination,
 * using a JmsTemplate bean fetched from the Spring bean factory by its configured name. If an
 * audit handler is set, it then receives the same text. The queue name is used only for the audit
 * record; a disabled publisher logs a warning and sends nothing.
 */
package com.brivatix.stores.symmetric.corp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.symmetric.integrate.IPublisher;
import org.jumpmind.symmetric.integrate.SimpleJmsPublisher;
import org.jumpmind.util.Context;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jms.core.JmsTemplate;

public class JmsPublisher implements IPublisher, BeanFactoryAware {

	/**
	 * The logger is registered under SimpleJmsPublisher's class, so this class's output appears in
	 * that category.
	 */
	static final Log logger = LogFactory.getLog(SimpleJmsPublisher.class);

	private BeanFactory beanFactory;
	private String jmsTemplateBeanName;
	protected boolean enabled = true;
	protected IAuditMessageHandler auditMessageHandler;

	protected String queueName;

	public void publish(Context context, String text) {
		if (logger.isDebugEnabled()) {
			logger.debug(text);
		}

		if (enabled) {
			JmsTemplate jmsTemplate = (JmsTemplate) beanFactory.getBean(jmsTemplateBeanName);
			jmsTemplate.convertAndSend(text);
			if (auditMessageHandler != null) {
				// Auditing runs after convertAndSend returns, so a send that throws is not
				// audited.
				auditMessageHandler.auditMessage("SYMMETRICDS", queueName, text);
			}
		} else {
			logger.warn("Message was not published because the publisher is not enabled.");
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public void setAuditMessageHandler(IAuditMessageHandler auditMessageHandler) {
		this.auditMessageHandler = auditMessageHandler;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public void setJmsTemplateBeanName(String jmsTemplateBeanName) {
		this.jmsTemplateBeanName = jmsTemplateBeanName;
	}
}
