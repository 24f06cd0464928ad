/*
 * Builds an in-memory JNDI context for tests. init binds each configured DataSource and JMS
 * ConnectionFactory under its map key and activates the builder, so later JNDI lookups in this JVM
 * resolve to them. The setters must run before init, and an unset map is skipped.
 */
package com.brivatix.stores.integration.test;

import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.sql.DataSource;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class MockJndiFactory {
	Map<String, DataSource> jndiNameToDataSourceMap;
	Map<String, ConnectionFactory> jndiNameToConnectionFactoryMap;
	
	public void init() throws Exception {
		SimpleNamingContextBuilder builder = new SimpleNamingContextBuilder();
		if (jndiNameToDataSourceMap != null) {
			for (String jndiName : jndiNameToDataSourceMap.keySet()) {
				builder.bind(jndiName, jndiNameToDataSourceMap.get(jndiName));
			}
		}
		if (jndiNameToConnectionFactoryMap != null) {
			for (String jndiName : jndiNameToConnectionFactoryMap.keySet()) {
				// Connection factories are bound second, so a name present in both maps ends up
				// bound to the connection factory.
				builder.bind(jndiName, jndiNameToConnectionFactoryMap.get(jndiName));
			}
		}
		builder.activate();
	}

	public void setJndiNameToDataSourceMap(
			Map<String, DataSource> jndiNameToDataSourceMap) {
		this.jndiNameToDataSourceMap = jndiNameToDataSourceMap;
	}

	public void setJndiNameToConnectionFactoryMap(
			Map<String, ConnectionFactory> jndiNameToConnectionFactoryMap) {
		this.jndiNameToConnectionFactoryMap = jndiNameToConnectionFactoryMap;
	}
}
