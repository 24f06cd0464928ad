/*
 * Each test instance builds its own jobs.xml context, so nothing carries over from one test to the
 * next. Helpers fetch beans by name, read what the `out` bean collected, query through the `ds`
 * bean, and fully drain a reader.
 */
package com.brivatix.stores.integration;

import com.brivatix.stores.integration.test.AbstractIntegrationTest;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Test base: a fresh jobs.xml context (and JOB_ROW table) per test, on the data source mock-jndi.xml binds. */
public abstract class JobsTest extends AbstractIntegrationTest {
	protected final ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jobs.xml");

	@SuppressWarnings("unchecked")
	protected <T> T bean(String name) { return (T) ctx.getBean(name); }
	protected List<Object> out() { return this.<Rec>bean("out").items; }
	protected JdbcTemplate jdbc() { return new JdbcTemplate((DataSource) bean("ds")); }

	protected static Context args(Object... params) {
		return new Context(Context.ARGS, params);
	}

	/**
	 * Opens the reader with the context and collects items until `hasNext` is false, then closes
	 * it. An exception from `next` skips the close.
	 */
	protected static List<Object> drain(IReader<?> reader, Context context) {
		List<Object> items = new ArrayList<Object>();
		reader.open(context);
		while (reader.hasNext()) items.add(reader.next());
		reader.close();
		return items;
	}
}
