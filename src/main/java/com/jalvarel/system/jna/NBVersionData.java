package com.jalvarel.system.jna;

import com.jalvarel.system.NBVersion;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mapping of the native version data structure.
 */
public class NBVersionData extends Structure {

	/**
	 * Major version number.
	 */
    public int major;
    
    /**
	 * Minor version number.
	 */
    public int minor;
    
    /**
	 * Build number.
	 */
    public int build;
    
    /**
	 * Revision number.
	 */
    public int revision;
    
    /**
	 * ByReference implementation of the containing class.
	 */
	public static class ByReference extends NBVersionData implements Structure.ByReference {
		
		/**
		 * Constructor.
		 */
		public ByReference() {
			// Passing null skips the copy, so all four fields keep Java's default of zero.
			this(null);
		}
		
		/**
		 * Constructor.
		 * @param value an instance of the containing class whose values are copied, or null.
		 */
		public ByReference(NBVersionData value) {
			super();
			
			if (value != null) {
				// Only the Java-side fields are copied here; where each one lands in native memory
				// is set by getFieldOrder.
				this.major = value.major;
				this.minor = value.minor;
				this.build = value.build;
				this.revision = value.revision;
			}
		}
	}
	
	/**
	 * Convert an instance of this class to its corresponding system class.
	 * 
	 * @return the corresponding NBVersion.
	 */
	public NBVersion toVersion() {
		return new NBVersion(major, minor, build, revision);
	}
    
	/**
	 * Used internally for JNA.
	 */
	@Override
    protected List<String> getFieldOrder() {
        // JNA lays out the native struct in exactly this order, so it must match the native member
        // order and name every public field.
        return Arrays.asList("major",
        		"minor",
        		"build",
        		"revision");
    }
}
