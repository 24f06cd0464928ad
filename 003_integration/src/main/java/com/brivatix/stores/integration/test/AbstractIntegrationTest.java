package com.brivatix.stores.integration.test;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loading the class binds the mock JNDI entries once, before any subclass test runs.
 */
public abstract class AbstractIntegrationTest {
	
	///////////////////////////////////////////////////////////////////////////
	//   Static Block to Initialize Spring Application Context
	//   for JNDI entries
	//////////////////////////////////////////////////////////////////////////
	static {
	    new ClassPathXmlApplicationContext(new String[]{"classpath:/mock-jndi.xml"});
	}

	
}
