package ex.spec;

/** Error codes. */
public class VarResErrors
{
	/**
	 * Error codes set the sign bit, so as Java ints they are negative. Warnings share the same low
	 * bits and stay positive, e.g. FWVARRES_E_BUSY is 0x80048004 while FWVARRES_W_BASE is
	 * 0x00048000. Firmware codes count up from their base by 1.
	 */
	private VarResErrors()
	{
	}

	// Instrument driver errors:
	public static final int IVIVARRES_E_BASE = 0x80000000 + 0x00040000;
	
	// Instrument driver warnings:
	public static final int IVIVARRES_W_BASE = 0 + 0x00040000;
	
	// "user-mode" driver errors:
	public static final int VTEXVARRES_E_BASE = 0x80000000 + 0x00044000;
	
	// "user-mode" driver warnings:
	public static final int VTEXVARRES_W_BASE = 0 + 0x00044000; 

	// Firmware errors:
	public static final int FWVARRES_E_BASE = 0x80000000 + 0x00048000; 
	/** Internal failure, unspecified cause */
	public static final int FWVARRES_E_INTERNAL = 0x80000000 + 0x00048001;
	/** Channel(s) cannot be enabled due to backplane failsafe active */
	public static final int FWVARRES_E_BACKPLANE_FAILSAFE = 0x80000000 + 0x00048002;	
	/** Function called with NULL for a required pointer argument */
	public static final int FWVARRES_E_NULL_POINTER_ARGUMENT = 0x80000000 + 0x00048003;
	/** operation canceled because another VarRes operation is already in progress */
	public static final int FWVARRES_E_BUSY = 0x80000000 + 0x00048004;
	/** Firmware version is too old to support this operation */
	public static final int FWVARRES_E_FW_TOO_OLD = 0x80000000 + 0x00048005; 
	/** Invalid channel number */
	public static final int FWVARRES_E_INVALID_CHANNEL = 0x80000000 + 0x00048006;	
	/** Memory allocation failure */
	public static final int FWVARRES_E_MEM_ALLOC_FAILED = 0x80000000 + 0x00048007; 
	/** Invalid resistor configuration */
	public static final int FWVARRES_E_CONFIG = 0x80000000 + 0x00048008;
	
	// Firmware warnings:
	public static final int FWVARRES_W_BASE = 0 + 0x00048000; 
}
