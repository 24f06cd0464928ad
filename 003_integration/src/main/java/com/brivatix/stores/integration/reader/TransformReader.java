/*
 * Wraps another reader and passes each row it yields through an ordered chain of transforms before
 * returning it. A transform runs only if it accepts the current value, and it sees the output of
 * the one before it. The context given to open is handed to every transform call. Transforms are
 * reset when set and on each open with a wrapped reader, and any error from the wrapped reader or
 * a transform is rethrown as a ReaderException naming the operation.
 */
package com.brivatix.stores.integration.reader;

import com.brivatix.stores.integration.Context;
import com.brivatix.stores.integration.IReader;
import com.brivatix.stores.integration.ITransform;
import com.brivatix.stores.integration.ReaderException;

import java.util.List;

public class TransformReader implements IReader<Object> {

    private transient Context context;
    private IReader<Object> reader;
    private List<ITransform<Object, Object>> transforms;

    /**
     * @return the transforms
     */
    public List<ITransform<Object, Object>> getTransforms() {
        return transforms;
    }

    /**
     * @param transforms the transforms to set
     */
    public void setTransforms(List<ITransform<Object, Object>> transforms) {
        this.transforms = transforms;
        resetTransforms();
    }

    private void resetTransforms() {
        if (transforms != null) {
            for (ITransform<Object, Object> t : transforms) {
                t.reset();
            }
        }
    }

    /**
     * @return the reader
     */
    public IReader<Object> getReader() {
        return reader;
    }

    /**
     * @param reader the reader to set
     */
    public void setReader(IReader<Object> reader) {
        this.reader = reader;
    }

    public boolean hasNext() {
        try {
            // With no wrapped reader, the stream is empty.
            return reader != null && reader.hasNext();
        } catch (Throwable ex) {
            throw new ReaderException("hasNext", ex);
        }
    }

    public Object next() {
        try {
            Object data = null;
            if (reader != null) {
                data = reader.next();
                if (transforms != null) {
                    for (ITransform<Object, Object> t : transforms) {
                        // For example, in a chain [A, B] where only B accepts the row, the result
                        // is B's output for the original row; a null row is still offered to each
                        // transform.
                        if (t.isTransformable(data)) {
                            data = t.transform(context, data);
                        }
                    }
                }
            }

            return data;
        } catch (Throwable ex) {
            throw new ReaderException("next", ex);
        }
    }

    public void remove() {
        try {
            if (reader != null) {
                reader.remove();
            }
        } catch (Throwable ex) {
            throw new ReaderException("remove", ex);
        }
    }

    public void close() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Throwable ex) {
            throw new ReaderException("close", ex);
        }
    }

    public void open(Context context) {
        try {
            this.context = context;

            if (reader != null) {
                // Resets happen before the inner reader opens, so transforms start fresh for each
                // pass.
                resetTransforms();
                reader.open(context);
            }
        } catch (Throwable ex) {
            throw new ReaderException("open", ex);
        }
    }

}
