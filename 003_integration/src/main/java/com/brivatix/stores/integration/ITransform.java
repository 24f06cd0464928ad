package com.brivatix.stores.integration;

/**
 * Coupling calls transform only when isTransformable returns true for the current item.
 */
public interface ITransform<E, F> {

	F transform(Context context, E original);
	
	boolean isTransformable(Object object);
	
	/*
	 * This is to reset the state of the tranform 
	 * for instance: reset a "first call" boolean
	 * YOU MUST NOT OPEN OR CONNECT ANY RESOURCES
	 * IN THIS METHOD BECAUSE IT MAY BE CALLED MORE
	 * THAN ONCE DURING THE LIFECYCLE OF A TRANSFORM
	 */
	void reset();
}
