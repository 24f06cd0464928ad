/*
 * Runs each listed coupling in list order on one shared Context, so later couplings see entries
 * earlier ones added; a null list does nothing.
 */
package com.brivatix.stores.integration;

import java.util.List;

public class CompoundCoupling  implements ICoupling {

	List<ICoupling> couplings;
	
	@Override
	public void connect(Context context) {
		
		if(couplings != null) {
			for(ICoupling coupling : couplings) {
				coupling.connect(context);
			}
		}
	}

	public void setCouplings(List<ICoupling> couplings) {
		this.couplings = couplings;
	}

	public List<ICoupling> getCouplings() {
		return couplings;
	}
	
	

}
