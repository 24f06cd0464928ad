/*
 * Tests wiring from jobs.xml, with a fresh context per test through `JobsTest`. Most checks read
 * the items the shared `out` bean collected. The last test builds a `Coupling` by hand from `Rec`
 * instances to show that a failed write still closes both ends.
 */
package com.brivatix.stores.integration;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;

class CouplingTest extends JobsTest {

	@Test
	void couplingReadsEachReaderInTurnFiltersThenTransformsInOrder() {
		Coupling coupling = bean("coupling");
		List<Object> seen = new ArrayList<Object>();
		// The filter records every item it is offered and rejects only "skip". `seen` reaching 3
		// while `out` holds 2 shows the rejected item was read and offered before anything was
		// transformed.
		coupling.setFilters(List.<IFilter<Object>>of(d -> seen.add(d) && !"skip".equals(d)));
		Context context = args("skip");
		context.put("c", Map.of("K", "b"));
		coupling.connect(context);
		assertEquals(List.of("<a>", "<b>"), out());
		assertEquals(3, seen.size());
	}

	@Test
	void compoundRunsCouplingsInOrderAndMaxIterationsCountsEveryRead() {
		Context context = args("p");
		context.put("c", Map.of("K", "b"));
		this.<ICoupling>bean("compound").connect(context);
		assertEquals(List.of("<a>", "p", "<b>", "<a>", "p"), out());
	}

	@Test
	void transactionalCouplingsCommitTheirJdbcReadsAndWritesAndRollBackOnFailure() {
		this.<ICoupling>bean("txJdbc").connect(new Context());
		assertEquals(List.of(21, 22, 23), jdbc().queryForList("SELECT ID FROM JOB_ROW WHERE ID > 20 ORDER BY ID", Integer.class));
		ICoupling tx = bean("tx");
		Context ok = new Context("r1", Map.of("ID", 10, "NAME", "ten"));
		ok.put("r2", Map.of("ID", 11, "NAME", "eleven"));
		tx.connect(ok);
		Context bad = new Context("r1", Map.of("ID", 12, "NAME", "twelve"));
		bad.put("r2", Map.of("ID", 13, "NAME", "longer than twenty chars"));
		// The second row's NAME is too long for the JOB_ROW column, so `connect` fails. Row 12,
		// written first in the same connect, is rolled back with it, leaving only 10 and 11.
		assertThrows(DataIntegrityViolationException.class, () -> tx.connect(bad));
		assertEquals(List.of(10, 11), jdbc().queryForList("SELECT ID FROM JOB_ROW WHERE ID BETWEEN 10 AND 19 ORDER BY ID", Integer.class));
	}

	@Test
	void servicesRunOnlineAndReloadCouplingsWithStagingFirst() {
		IntegrationService service = bean("service");
		service.online("x", "y");
		service.reload("x", "y");
		IntegrationService staging = bean("staging");
		staging.online("x", "y");
		staging.reload("x", "y");
		assertEquals(List.of("x", "y", "y", "x", "x", "y"), out());
	}

	@Test
	void failingWriterStillClosesReaderAndWriter() {
		Rec reader = new Rec(), writer = new Rec();
		reader.items.add("a");
		writer.fail = true;
		Coupling coupling = new Coupling();
		coupling.setReader(reader);
		coupling.setWriter(writer);
		// `Rec` with `fail` set throws from `write` and `close`. Its `close` sets `closed` before
		// throwing, so the writer's flag is true even though its own close also fails.
		assertThrows(IllegalStateException.class, () -> coupling.connect(new Context()));
		assertTrue(reader.closed && writer.closed);
	}
}
