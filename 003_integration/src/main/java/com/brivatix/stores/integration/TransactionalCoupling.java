/*
 * Runs the inherited connect unchanged, marked @Transactional so Spring can wrap the whole read,
 * transform and write run in one transaction.
 */
package com.brivatix.stores.integration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

public class TransactionalCoupling extends Coupling {

	protected static final Log logger = LogFactory.getLog(TransactionalCoupling.class);

	@Override
	@Transactional
	public void connect(Context context) {
		super.connect(context);
	}
}
