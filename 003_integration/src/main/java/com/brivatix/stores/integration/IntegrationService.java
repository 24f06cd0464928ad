/*
 * Exposes two operations, online and reload, each of which stores its varargs in a Context under
 * "couplingArgs" and runs the matching coupling only if one is set. The overloads without a
 * Context create a fresh one per call. Any failure is logged and rethrown, wrapped in a
 * RuntimeException when it is a checked exception or an Error, so callers only ever see unchecked
 * exceptions.
 */
package com.brivatix.stores.integration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNameAware;

public class IntegrationService implements BeanNameAware {

	protected Log logger = LogFactory.getLog(getClass());

	protected ICoupling onlineCoupling;
	protected ICoupling reloadCoupling;
	
	protected String beanName;
	
	@Override
	public void setBeanName(String name) {
		beanName = name;
	}
	
	public void online(Object... params) {
		online(new Context(), params);
	}
	
	public void online(Context context, Object... params) {
		try {

			if (logger.isDebugEnabled()) {
				logger.debug("Running " + beanName + " integration.");
			}

			if (onlineCoupling != null) {
				// Replaces any args entry already in a caller-supplied context; the literal equals
				// Context.ARGS.
				context.put("couplingArgs", params);
				onlineCoupling.connect(context);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Done running " + beanName + " integration.");
			}

		} catch (Throwable ex) {
			logger.error(ex,ex);
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			} else {
				throw new RuntimeException(ex);
			} 
		}
	}
	
	public void reload(Context context, Object... params) {
		try {
			if (reloadCoupling != null) {
				context.put("couplingArgs", params);
				reloadCoupling.connect(context);
			}
		} catch (Throwable ex) {
			// Unlike online, only the throwable is passed as the log message; for non-runtime
			// failures the stack trace is printed separately before wrapping.
			logger.error(ex);
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			} else {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
		}
	}
	
	public void reload(Object... params) {
		reload(new Context(), params);
	}
	
	public void setOnlineCoupling(ICoupling onlineCoupling) {
		this.onlineCoupling = onlineCoupling;
	}
	
	public void setReloadCoupling(ICoupling reloadCoupling) {
		this.reloadCoupling = reloadCoupling;
	}

	public ICoupling getOnlineCoupling() {
		return onlineCoupling;
	}

	public ICoupling getReloadCoupling() {
		return reloadCoupling;
	}	
}
