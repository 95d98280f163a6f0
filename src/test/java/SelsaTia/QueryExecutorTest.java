/*
 * Runs QueryExecutor against a fresh in-memory H2 database and checks both the SQL it rewrites and
 * the rows it returns. input builds the request item. execute runs the whole executor through a
 * Service and flattens its output. rewrite stops after loadInputs and prepareQuery, so the
 * rewritten query and alias map can be read without any connection.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.TreeMap;

import org.junit.Test;

public class QueryExecutorTest
{
    /**
     * Returns the first value of each named column for every output row, joined by single spaces.
     * With no names it returns an empty string, which suits failure, since that only waits for the
     * exception.
     */
    private static String execute(RsbItem input, String... names) throws Exception
    {
        // The unnamed H2 in-memory URL gives this connection its own database, which is dropped on
        // close, so every call can recreate the three-row items table without a clash.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:"))
        {
            connection.createStatement().execute("CREATE TABLE items(name VARCHAR(9), price INT);"
                + "INSERT INTO items VALUES ('pen', 2), ('ink', 5), ('cap', 5)");
            final Service service = new Service(connection, input);
            new QueryExecutor().execute(service);
            String rows = "";
            for (Object item : service.getOutput())
            {
                for (String name : names)
                {
                    // For rows (cap, 5) and (ink, 5) read with names n and total, this builds "cap
                    // 5 ink 5 ", and trim then removes the trailing space.
                    rows += ((RsbItem) item).getValues(name).get(0) + " ";
                }
            }
            return rows.trim();
        }
    }

    private static RsbItem input(String query, String tableName, String parameterValues)
    {
        final RsbItem input = new RsbItem(true);
        input.setValue("QUERY", query);
        input.setValue("tableName", tableName);
        input.setValue("ParameterValues", parameterValues);
        return input;
    }

    private static String rewrite(String query, String tableName, String parameterValues) throws Exception
    {
        final QueryExecutor executor = new QueryExecutor();
        executor.loadInputs(new Service(null, input(query, tableName, parameterValues)));
        executor.prepareQuery(null);
        // The alias map is copied into a TreeMap so its keys print sorted and the expected string
        // does not depend on hash order.
        return executor.request.getValue("query") + " " + new TreeMap(executor.columnAliases);
    }

    @Test
    public void executesOnH2() throws Exception
    {
        final String query = "SELECT t.name AS n, SUM(price) AS total FROM goods t GROUP BY n ORDER BY n";
        // goods is replaced by the tableName input, and the alias n becomes the column name. SUM
        // gets the generated name sumout2 as the second select item. The map links each generated
        // name to the user alias, so rows are read back under n and total.
        assertEquals("SELECT t.name AS name, SUM(price) AS sumout2 FROM items t GROUP BY name ORDER BY name"
            + " {name=n, sumout2=total}", rewrite(query, "items", null));
        assertEquals("cap 5 ink 5 pen 2", execute(input(query, "items", null), "n", "total"));
        final String where = "SELECT name, price FROM items WHERE price > ? AND name <> ? ORDER BY name";
        // The string "1,ink" is split on commas and bound to the ? markers in order, so price > 1
        // and name <> 'ink' leave cap and pen.
        assertEquals("cap 5 pen 2", execute(input(where, "items", "1,ink"), "name", "price"));
        assertEquals("cap pen", execute(input(where, null, "1,ink"), "name"));
        // An unaliased COUNT(*) is read back under countout1, its generated name as the first
        // select item.
        assertEquals("3", execute(input("SELECT COUNT(*) FROM items", "", null), "countout1"));
    }

    @Test
    public void rewritesAliasesFormulasAndParameters() throws Exception
    {
        final String query = "select T.Id, COUNT(*), COALESCE(b, ',') as c FROM x t WHERE a=@a OR b = ':b'"
            + " AND c IN (:c, ?) GROUP BY T.Id, c, Id ORDER BY Id DESC, c";
        // @a and :c become ?, while ':b' inside quotes stays. The comma inside ',' does not split
        // the select list. GROUP BY and ORDER BY references to c follow the rename to
        // coalesceout3, and countout2 maps to null because it had no alias.
        assertEquals("SELECT T.Id AS Id, COUNT(*) AS countout2, COALESCE(b, ',') AS coalesceout3 FROM y t"
            + " WHERE a=? OR b = ':b' AND c IN (?, ?) GROUP BY T.Id, coalesceout3, Id ORDER BY Id DESC, coalesceout3"
            + " {Id=Id, coalesceout3=c, countout2=null}", rewrite(query, "y", "1"));
        assertEquals("SELECT a AS a FROM x WHERE a=@a AND b = :b OR c = ? {a=a}",
            rewrite("SELECT a FROM x WHERE a=@a AND b = :b OR c = ?", "", null));
        assertEquals(" {}", rewrite("", "", null));
    }

    @Test
    public void failures() throws Exception
    {
        for (String query : new String[] { "SELEC name FROM items", "SELECT f(a FROM t", "SELECT a, FROM t",
            "SELECT 'a FROM t", "SELECT a) FROM t", "SELECT a FROM t, u" })
        {
            // The AssertionError from fail inside failure is not an ActionException, so a query
            // that wrongly succeeds still fails the test.
            failure(input(query, "", null), "Query: cannot read");
        }
        failure(input("SELECT name FROM nope", "", null), "query: Table \"NOPE\" not found");
    }

    private static void failure(RsbItem input, String message) throws Exception
    {
        try
        {
            execute(input);
            fail();
        }
        catch (ActionException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
