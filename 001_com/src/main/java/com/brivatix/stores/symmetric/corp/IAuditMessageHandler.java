/*
 * Contract for recording a published message against an application and queue.
 */
package com.brivatix.stores.symmetric.corp;

public interface IAuditMessageHandler {

	public void auditMessage(String appId, String queueId, String message);
}
