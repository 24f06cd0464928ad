/*
 * A source that is both an Iterator over items and an openable, closable resource.
 */
package com.brivatix.stores.integration;

import java.util.Iterator;

public interface IReader<E> extends Iterator<E>, IResource {

}
