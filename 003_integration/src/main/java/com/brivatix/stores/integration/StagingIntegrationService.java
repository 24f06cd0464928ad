/*
 * Extends the no-context online and reload calls so an optional staging coupling runs first, then
 * the inherited coupling runs; each run gets its own fresh Context, so the two share no entries.
 * Calls that pass a Context are not overridden and skip staging.
 */
package com.brivatix.stores.integration;

public class StagingIntegrationService extends IntegrationService {

	protected ICoupling stagingOnlineCoupling;
	protected ICoupling stagingReloadCoupling;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivatix.stores.integration.IntegrationService#online(java.lang.Object
	 * [])
	 */
	@Override
	public void online(Object... params) {

		// A staging failure propagates from here without the parent's logging or wrapping, and the
		// inherited coupling then never runs.
		if (stagingOnlineCoupling != null) {
			Context context = new Context();
			context.put("couplingArgs", params);
			stagingOnlineCoupling.connect(context);
		}

		super.online(params);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivatix.stores.integration.IntegrationService#reload(java.lang.Object
	 * [])
	 */
	@Override
	public void reload(Object... params) {

		if (stagingReloadCoupling != null) {
			Context context = new Context();
			context.put("couplingArgs", params);
			stagingReloadCoupling.connect(context);
		}

		super.reload(params);
	}

	public void setStagingOnlineCoupling(ICoupling stagingOnlineCoupling) {
		this.stagingOnlineCoupling = stagingOnlineCoupling;
	}

	public void setStagingReloadCoupling(ICoupling stagingReloadCoupling) {
		this.stagingReloadCoupling = stagingReloadCoupling;
	}
}
