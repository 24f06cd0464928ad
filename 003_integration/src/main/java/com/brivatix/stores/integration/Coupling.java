package com.brivatix.stores.integration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads items from one or more readers in sequence, filters and transforms
 * each item, and writes the result to a single writer.
 */
public class Coupling implements ICoupling {

	protected static final Log logger = LogFactory.getLog(Coupling.class);

	private List<IReader<Object>> readers;
	private transient IReader<Object> currentReader;
	private IWriter<Object> writer;
	private List<ITransform<Object, Object>> transforms;
	private List<IFilter<Object>> filters;
	/**
	 * -1 means unlimited; 0 stops before reading any item.
	 */
	private int maxNumberOfIterations = -1;

	public void connect(Context context) {

		resetTransforms();
		boolean writerOpened = false;
		int iterationCount = 0;
		long transformTimeInMs = 0;
		long writeTimeInMs = 0;
		long readTimeInMs = 0;
		long writerCloseInMs = 0;
		long readerCloseInMs = 0;

		try {
			// With no readers nothing is opened, but the finally block still runs and logs zero
			// iterations.
			if (nextReader(context)) {
				openResource(currentReader, context);
				// A null writer is skipped here but write() below would still be called on it for
				// any included item.
				openResource(writer, context);
				// Set only after both opens succeed, so a failing open never leads to closing a
				// writer that was not opened.
				writerOpened = true;

				// Loop while the reader has data.
				long readSnapshot = System.currentTimeMillis();
				// When the current reader runs dry, nextReader switches to the next one before the
				// limit check; the limit counts every item read, including ones filtered out.
				while ((currentReader.hasNext() || (nextReader(context)))
						&& (maxNumberOfIterations == -1 || maxNumberOfIterations > iterationCount)) {

					Object data = currentReader.next();

					// The read time covers the hasNext/nextReader check plus next(), measured from
					// the end of the prior iteration.
					readTimeInMs += System.currentTimeMillis() - readSnapshot;

					boolean include = true;

					if (filters != null) {
						for (IFilter<Object> f : filters) {
							// Filters run in list order and the first one returning false stops
							// the rest; an item is included only if every filter accepts it.
							include = f.include(data);
							if (include == false) {
								break;
							}
						}
					}

					if (include) {

						long transformSnapshot = System.currentTimeMillis();

						if (transforms != null) {
							// Make the transformations to the data.
							for (ITransform<Object, Object> t : transforms) {
								// Each transform receives the output of the previous one, so list
								// order matters.
								if (t.isTransformable(data)) {
									data = t.transform(context, data);
								}
							}
						}

						transformTimeInMs += System.currentTimeMillis() - transformSnapshot;

						// Write the data.
						long writeSnapshot = System.currentTimeMillis();
						writer.write(data);
						writeTimeInMs += System.currentTimeMillis() - writeSnapshot;
					}

					iterationCount++;
					readSnapshot = System.currentTimeMillis();
				}

			}

		} finally {
			// Do this independently so that we try to catch as
			// many exceptions as possible.
			try {
				if (writerOpened) {
					long ts = System.currentTimeMillis();
					closeResource(writer);
					writerCloseInMs = System.currentTimeMillis() - ts;
				}
			} finally {
				long ts = System.currentTimeMillis();
				closeResource(currentReader);
				readerCloseInMs = System.currentTimeMillis() - ts;
				// Cleared so the next connect() starts again from the first reader.
				currentReader = null;

			}

			if (logger.isDebugEnabled()) {
				logger.debug("We made " + iterationCount
						+ " iterations of the coupling.");
				logger.debug("We spent " + readTimeInMs
						+ "ms reading data in the coupling.");
				logger.debug("We spent " + transformTimeInMs
						+ "ms transforming data in the coupling.");
				logger.debug("We spent " + writeTimeInMs
						+ "ms writing data in the coupling.");
				logger.debug("We spent " + writerCloseInMs
						+ "ms closing the writer in the coupling.");
				logger.debug("We spent " + readerCloseInMs
						+ "ms closing the reader in the coupling.");
			}

		}
	}

	/**
	 * Advances to the next reader that has data, closing the old one and opening the new one;
	 * returns false once the list is exhausted.
	 */
	private boolean nextReader(Context context) {
		if (readers != null && readers.size() > 0) {
			// Start with the first reader.
			if (currentReader == null) {
				currentReader = readers.get(0);
				return true;
			} else {
				// Find the index of the current reader.
				int index = readers.indexOf(currentReader);
				// Is there a reader after this one.
				if (readers.size() > index + 1) {
					closeResource(currentReader);
					currentReader = readers.get(index + 1);
					openResource(currentReader, context);
					if (currentReader.hasNext()) {
						return true;
					} else {
						// Skips readers that are empty right after opening; recursion depth grows
						// with consecutive empty readers.
						return nextReader(context);
					}
				}
			}
		}
		return false;
	}

	private void openResource(IResource resource, Context context) {

		if (resource != null) {
			// Open the resource.
			resource.open(context);
		}
	}

	private void closeResource(IResource resource) {

		if (resource != null) {
			// Close the resource.
			resource.close();
		}
	}

	/**
	 * Reset the state of all of the transforms.
	 */
	private void resetTransforms() {
		if (transforms != null) {
			for (ITransform<Object, Object> t : transforms) {
				t.reset();
			}
		}
	}

	/**
	 * Convenience method for if you only have one reader.
	 * 
	 * @param reader
	 *            The reader for this coupling.
	 */
	public void setReader(IReader<Object> reader) {
		// Replaces any list set earlier through setReaders.
		this.readers = new ArrayList<IReader<Object>>(1);
		this.readers.add(reader);
	}

	/**
	 * @param writer
	 *            The writer for this coupling.
	 */
	public void setWriter(IWriter<Object> writer) {
		this.writer = writer;
	}

	public void setTransforms(List<ITransform<Object, Object>> transforms) {
		this.transforms = transforms;

		// Resets right away so new transforms start in a clean state even before connect() resets
		// them again.
		resetTransforms();
	}

	public void setFilters(List<IFilter<Object>> filters) {
		this.filters = filters;
	}

	/**
	 * @param readers
	 *            List of readers that will be connected in sequence for this
	 *            coupling
	 */
	public void setReaders(List<IReader<Object>> readers) {
		this.readers = readers;
	}

	public int getMaxNumberOfIterations() {
		return maxNumberOfIterations;
	}

	/**
	 * If you set this property it will break the loop after that many
	 * iterations; a value of -1 means no limit.
	 * 
	 * @param maxNumberOfIterations
	 */
	public void setMaxNumberOfIterations(int maxNumberOfIterations) {
		this.maxNumberOfIterations = maxNumberOfIterations;
	}

}
