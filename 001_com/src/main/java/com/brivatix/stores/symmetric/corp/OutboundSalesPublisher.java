/*
 * Sends the text built by the filters as a JMS ObjectMessage through the outboundJmsTemplate bean.
 * The message is tagged with the source node id, transaction type code and batch id from the
 * DataContext, so consumers can select on them. When disabled, it logs the text at info level
 * instead of sending it.
 */
package com.brivatix.stores.symmetric.corp;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jumpmind.symmetric.integrate.IPublisher;
import org.jumpmind.symmetric.io.data.DataContext;
import org.jumpmind.util.Context;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * JMS template-based publisher for Outbound_sales messages.
 * 
 * Sends the text-based message built by the filters as a JMS object message
 * and adds several JMS properties to the publication.
 */
public class OutboundSalesPublisher implements IPublisher, BeanFactoryAware {

	private BeanFactory beanFactory;

	private boolean enabled = true;

	static final Log logger = LogFactory.getLog(OutboundSalesPublisher.class);

	public void publish(Context context, final String text) {

		if (enabled) {
			// The context must be a DataContext with a batch set, because the message creator
			// reads the batch for two of the properties.
			final DataContext ctx = (DataContext) context;

			if (logger.isDebugEnabled()) {
				logger.debug("About to get a JMS template to send transaction");
			}

			// The template is fetched by this fixed bean name on every publish.
			JmsTemplate jmsTemplate = (JmsTemplate) this.beanFactory.getBean("outboundJmsTemplate");
			jmsTemplate.send(new MessageCreator() {
				public Message createMessage(Session session) throws JMSException {
					// The String body becomes the object message's serializable payload rather
					// than the body of a text message.
					ObjectMessage objectMessage = session.createObjectMessage(text);

					objectMessage.setStringProperty("NODE_ID", ctx.getBatch().getSourceNodeId());

					// Transaction type so that consumers can filter on messages.
					String type = (String) ctx.get(Constants.FIELD_TRANSACTION_TYPE_CODE);
					// When nothing is stored under TY_TRN in the context, the property is set to
					// ?, so consumers filtering on it still see a value.
					objectMessage.setStringProperty(Constants.FIELD_TRANSACTION_TYPE_CODE, (type == null) ? "?" : type);
					objectMessage.setLongProperty("BATCH_ID", ctx.getBatch().getBatchId());

					if (logger.isDebugEnabled()) {
						logger.debug("NODE_ID :: " + objectMessage.getStringProperty("NODE_ID"));
						logger.debug(Constants.FIELD_TRANSACTION_TYPE_CODE + " :: "
								+ objectMessage.getStringProperty(Constants.FIELD_TRANSACTION_TYPE_CODE));
						logger.debug("BATCH_ID :: " + objectMessage.getLongProperty("BATCH_ID"));
					}

					return objectMessage;
				}
			});
		} else {
			logger.info("Publishing not enabled.  Would have published: \n" + text);
		}
	}

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
