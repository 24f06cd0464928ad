/*
 * Contract for services that report their results as text lines.
 */
package com.brivatix.stores.integration.jmx;

import java.util.List;

public interface AnfMbeanServiceIfc {

    public List<String> getResponseList();

}
