/*
 * Base that holds an injected AnfMbeanServiceIfc and exposes it to subclasses and callers through
 * its getter.
 */
package com.brivatix.stores.integration.jmx;

public abstract class AbstractMbeanService {

    private AnfMbeanServiceIfc service;

    public void setService(AnfMbeanServiceIfc service) {
        this.service = service;
    }

    public AnfMbeanServiceIfc getService() {
        return service;
    }
}
