/*
 * Checks, row by row, that NodeIdGenerator's generateNodeId and selectNodeId give the same id for
 * a node built from a sync URL, an external id and a node id. Per the table, a node id already set
 * is kept, and a host like 12345-ABC-R042 yields 12345-042. A four-digit prefix or any other host
 * leaves the whole sync URL. With no URL the external id is used, and with nothing at all the
 * result is 0.
 */
package com.brivatix.stores.symmetric.corp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jumpmind.symmetric.model.Node;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class NodeIdGeneratorTest {

    @ParameterizedTest
    @CsvSource({
            "http://12345-ABC-R042:31415/sync/till, 042, , 12345-042",
            "12345-ABC-R042.example.com, , , 12345-042",
            "http://till-42:31415/sync/till, 042, , http://till-42:31415/sync/till",
            "http://1234-ABC-R042/sync, , , http://1234-ABC-R042/sync",
            ", 042, , 042",
            ", , , 0",
            "http://12345-ABC-R042/sync, 042, 99999-001, 99999-001" })
    void nodeIdFromHostNameThenExternalId(String syncUrl, String externalId, String nodeId, String expected) {
        Node node = new Node();
        node.setSyncUrl(syncUrl);
        node.setExternalId(externalId);
        node.setNodeId(nodeId);
        NodeIdGenerator generator = new NodeIdGenerator();
        assertEquals(expected, generator.generateNodeId(node, null, null));
        assertEquals(expected, generator.selectNodeId(node, null, null));
    }
}
