/*
 * Maps a native struct through JNA. The struct holds a context value and five callback fields
 * whose types come from NBBiometricsTemplateIterator. JNA lays the fields out in native memory in
 * the order that getFieldOrder gives. An instance is either read from existing native memory
 * through the Pointer constructor, or built as a ByReference copy so that it can be passed by
 * pointer.
 */
package com.jalvarel.biometrics.jna;

import com.jalvarel.system.jna.NBSizeType;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * This structure describes template iterator data.
 */
public class NBBiometricsTemplateIteratorData extends Structure {

    /**
     * Default constructor.
     */
    public NBBiometricsTemplateIteratorData() {}


    /**
     * Listed first in getFieldOrder, so it takes the start of the native struct. This class never
     * interprets it.
     */
    public NBSizeType pContext;



    /**
     * Initializes the iterator.
     */
    public NBBiometricsTemplateIterator.NBBiometricsTemplateIteratorInitProc pInitProc;



    /**
     * Terminates the iterator.
     */
    public NBBiometricsTemplateIterator.NBBiometricsTemplateIteratorTerminateProc pTerminateProc;



    /**
     * Returns the next template of the iterator.
     */
    public NBBiometricsTemplateIterator.NBBiometricsTemplateIteratorNextTemplateProc pNextTemplateProc;



    /**
     * Indicates whether the iterator has more templates.
     */
    public NBBiometricsTemplateIterator.NBBiometricsTemplateIteratorHasNextTemplateProc pHasNextTemplateProc;



    /**
     * Returns all templates of the iterator.
     */
    public NBBiometricsTemplateIterator.NBBiometricsTemplateIteratorGetTemplatesProc pGetTemplatesProc;


    /**
     * The Structure.ByReference tag tells JNA to pass this structure as a pointer rather than by
     * value.
     */
    public static class ByReference extends NBBiometricsTemplateIteratorData implements Structure.ByReference {
        public ByReference() {
            // The cast picks the data-copying overload; a bare null would match both one-argument
            // constructors and would not compile.
            this((NBBiometricsTemplateIteratorData) null);
        }

        /**
         * Assigns the same field references from source one by one. A null source leaves every
         * field at its default of null.
         */
        public ByReference(final NBBiometricsTemplateIteratorData source) {
            if (source != null) {
                this.pContext = source.pContext;
                this.pInitProc = source.pInitProc;
                this.pTerminateProc = source.pTerminateProc;
                this.pNextTemplateProc = source.pNextTemplateProc;
                this.pHasNextTemplateProc = source.pHasNextTemplateProc;
                this.pGetTemplatesProc = source.pGetTemplatesProc;
            }
        }

        public ByReference(final NBBiometricsTemplateIterator nbBiometricsTemplateIterator) {
            // Copies whatever getInterface returns. A null iterator throws NullPointerException
            // before any field is set.
            this(nbBiometricsTemplateIterator.getInterface());
        }
    }

    /**
     * Constructor.
     * Creates the structure over the given native memory and reads its contents.
     */
    public NBBiometricsTemplateIteratorData(final Pointer pointer) {
        // Uses the given native memory without allocating new memory. read() then fills the Java
        // fields from it, so they are valid as soon as the constructor returns.
        super(pointer);
        this.read();
    }


    @Override
    protected List<String> getFieldOrder() {
        // JNA matches these strings to the field names and lays out memory in this order. Renaming
        // or reordering a field without updating this list breaks the mapping.
        return Arrays.asList(new String[]{
                "pContext",
                "pInitProc",
                "pTerminateProc",
                "pNextTemplateProc",
                "pHasNextTemplateProc",
                "pGetTemplatesProc",
        });
    }
}
