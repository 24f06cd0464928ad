/*
 * Files are routed in argument order, and the queries run only after the last one. The printout
 * therefore shows their combined effect on the store table, the corp table and the event log. The
 * `queueInquiry` bean's report lines come last.
 */
package example;

import com.brivatix.stores.integration.XmlMessageRouter;
import com.brivatix.stores.integration.jmx.AnfMbeanServiceIfc;
import com.brivatix.stores.integration.test.AbstractIntegrationTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Routes the message files given as arguments, then prints the rows they left and the queue depths.
 * Extending AbstractIntegrationTest binds jdbc/integration (mock-jndi.xml) before the context loads.
 */
public class ItemExample extends AbstractIntegrationTest {

	public static void main(String[] args) throws Exception {
		ApplicationContext ctx = new ClassPathXmlApplicationContext("example/example.xml");
		XmlMessageRouter router = (XmlMessageRouter) ctx.getBean("router");
		for (String file : args) {
			// Each file is decoded whole as UTF-8. Any exception `route` throws ends `main`,
			// skipping later files and all printing.
			router.route(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		}
		print(ctx, "dataSource", "SELECT ID, NAME, ACTIVE, UPDATED FROM ITEM ORDER BY ID");
		print(ctx, "corpDataSource", "SELECT * FROM CORP_ITEM ORDER BY ITEM_NO");
		print(ctx, "dataSource", "SELECT EVENT_TYPE, MESSAGE_TYPE, CREATE_TMS FROM ANF_PS_EVENT_LOG");
		for (String line : ((AnfMbeanServiceIfc) ctx.getBean("queueInquiry")).getResponseList()) {
			System.out.println(line);
		}
	}

	/**
	 * Prints the SQL, then each row as the column-to-value map that `queryForList` returns,
	 * indented two spaces. The named bean must be a `DataSource`, or the cast fails.
	 */
	private static void print(ApplicationContext ctx, String dataSource, String sql) {
		System.out.println(sql);
		for (Map<String, Object> row : new JdbcTemplate((DataSource) ctx.getBean(dataSource)).queryForList(sql)) {
			System.out.println("  " + row);
		}
	}
}
