/*
 * Base for management beans that hold an injected IntegrationService in a protected field for
 * subclasses.
 */
package com.brivatix.stores.integration.jmx;

import com.brivatix.stores.integration.IntegrationService;

public abstract class AbstractIntegrationMBean {

    protected IntegrationService integrationService;

    public void setIntegrationService(IntegrationService integrationService) {
        this.integrationService = integrationService;
    }
}
