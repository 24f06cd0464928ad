/*
 * Checks the jobs.xml writers against JOB_ROW. The JDBC writer's update, insert, delete and ignore
 * handling is checked with its counters. A router picks a writer by table name, and
 * `CompoundWriter` closes every writer when one fails.
 */
package com.brivatix.stores.integration.writer;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.ITableMap;
import com.brivatix.stores.integration.IWriter;
import com.brivatix.stores.integration.JobsTest;
import com.brivatix.stores.integration.Rec;
import com.brivatix.stores.integration.SimpleTableMap;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WriterTest extends JobsTest {

	@Test
	void jdbcWriterUpdatesElseInsertsDeletesOnIndicatorSkipsIgnoredAndCounts() {
		SimpleJdbcWriter writer = bean("jdbcWriter");
		writer.open(new Context());
		writer.write(Map.of("ID", 1, "NAME", "uno"));
		writer.write(Map.of("ID", 5, "NAME", "five"));
		writer.write(Map.of("ID", 2, "DEL", "Y"));
		writer.write(Map.of("ID", 9, "DEL", "Y"));
		writer.write(Map.of("ID", 3, "NAME", "x", "IGNORE", "Y"));
		writer.close();
		// Five writes, one ignored, give `writeCount` 4. ID 1 exists and is updated, 5 is inserted
		// and 2 is deleted. ID 9 is flagged for delete but absent, so `deleteCount` stays 1. Row
		// 3's NAME remains three.
		assertEquals(List.of(4, 1, 1, 1), List.of(writer.writeCount, writer.updateStatsCount, writer.insertCount, writer.deleteCount));
		assertEquals(List.of("uno", "three", "five"), jdbc().queryForList("SELECT NAME FROM JOB_ROW ORDER BY ID", String.class));
	}

	@Test
	void tableMapRouterSendsEachMapToItsTablesWriter() {
		SimpleTableMap row = new SimpleTableMap("JOB_ROW"), out = new SimpleTableMap("OUT");
		row.put("ID", 7);
		row.put("NAME", "seven");
		IWriter<List<ITableMap>> router = bean("tableRouter");
		router.open(new Context());
		// The NONE table has no writer and is passed over without error. The OUT map reaches the
		// `out` bean as the same instance.
		router.write(List.of(row, new SimpleTableMap("NONE"), out));
		router.close();
		assertEquals("seven", jdbc().queryForObject("SELECT NAME FROM JOB_ROW WHERE ID = 7", String.class));
		assertSame(out, out().get(0));
		assertEquals(1, out().size());
	}

	@Test
	void compoundWriterClosesEveryWriterDespiteAFailure() {
		Rec failing = new Rec(), ok = new Rec();
		failing.fail = true;
		CompoundWriter writer = new CompoundWriter();
		writer.setWriters(List.<IWriter<Object>>of(failing, ok));
		// Calls `close` without `open` or `write`. The failing `Rec`'s exception does not escape
		// here, and the second writer is still closed after it.
		writer.close();
		assertTrue(failing.closed && ok.closed);
	}
}
