package ex.spec;

import ex.Client;

/** Commands and responses. */
public class VarRes
{
	/**
	 * Only a holder for the Req and Resp enums below; never instantiated.
	 */
	private VarRes()
	{
	}

	/** Request commands. */
	public enum Req implements Client.OperationTemplate
	{
		// return op retVal
		varResNull                  (0x00040000),
		/**
		 * Requests given only an opcode reach the full constructor with args null rather than an
		 * empty array, so code reading getArgs() must allow for null.
		 */
		varResGetBackplaneFailsafe  (0x00040020),
		varResGetOverTemperature    (0x00040021),
		varResGetRelayNames         (0x00040022),
		varResGetOdometers          (0x00040023),
		/**
		 * Argument classes are in call order; varResSetOdometer_relay and varResSetOdometer_value
		 * below index this list and must move with it.
		 */
		varResSetOdometer           (0x00040024, String.class, Integer.class),
		varResGetChannelCount       (0x00040025),
		/**
		 * The channel is the first argument of every per-channel request, so each *_channel index
		 * below is 0.
		 */
		varResSetResistance         (0x00040100, Integer.class, Double.class),
		varResGetResistance         (0x00040101, Integer.class),
		varResSetEnabled            (0x00040102, Integer.class, Boolean.class),
		varResGetEnabled            (0x00040103, Integer.class),
		varResGetOverVoltage        (0x00040104, Integer.class),
		varResGetOverCurrent        (0x00040105, Integer.class),
		varResSetBackplaneOutput    (0x00040200, Integer.class),
		varResGetBackplaneOutput    (0x00040201),
		varResSetOutputSource       (0x00040202, Integer.class),
		varResGetOutputSource       (0x00040203),
		varResSetSwitchMode         (0x00040300, Integer.class, Integer.class),
		varResGetSwitchMode         (0x00040301, Integer.class),
		;

		/** Operation code. */
		private final int opcode;
		/** Argument classes. */
		private final Class<?>[] args;
		/** Index of return value in args array (non-negative) 
		 *  or -1 for no return value and  invocation return type. */
		private final int retIndex;
		/** Fixed return value. */
		private final Object retVal;

		/** Request without arguments or return value. */
		private Req (int opcode) {this (opcode, (Class<?>[]) null);}
		/** Request with arguments, but no return value. */
		private Req (int opcode, Class<?>... args)
			{this (opcode, -1, null, args);}
		/**
		 * Full request. 
		 */
		private Req (int opcode, int retIndex, Object retVal, Class<?>... args)
		{
			this.opcode = opcode;
			this.args = args;
			this.retIndex = retIndex;
			this.retVal = retVal;
		}

		// from OperationTemplate
		public final int getOpcode() {return opcode;}
		/**
		 * Returns the enum's own array, not a copy, so every caller shares it.
		 */
		public final Class<?>[] getArgs() {return args;}
		public final int getRetIndex() {return retIndex;}
		public final Object getRetVal() {return retVal;}

		// get argument indexes

		/** Index of function parameter in arg list. */
		public static final int varResSetOdometer_relay = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetOdometer_value = 1;
		/** Index of function parameter in arg list. */
		public static final int varResSetResistance_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetResistance_resistance = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetResistance_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetEnabled_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetEnabled_enabled = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetEnabled_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResGetOverVoltage_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResGetOverCurrent_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetBackplaneOutput_bpl = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetOutputSource_source = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetSwitchMode_channel = 0;
		/** Index of function parameter in arg list. */
		public static final int varResSetSwitchMode_mode = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetSwitchMode_channel = 0;
	}

	/** Commands, responses, and messages. */
	public enum Resp implements Client.OperationTemplate
	{
		// return op retVal
		varResNull                  (0xFFFBFFFF, 0, 0, Integer.class),
		/**
		 * Each response opcode is the bitwise complement of its request opcode, e.g. ~0x00040020 =
		 * 0xFFFBFFDF; keep the pair in step when adding an operation. Every response uses retIndex
		 * 0, so the leading Integer is the return value and any data follows at index 1.
		 */
		varResGetBackplaneFailsafe  (0xFFFBFFDF, 0, 0, Integer.class, Boolean.class),
		varResGetOverTemperature    (0xFFFBFFDE, 0, 0, Integer.class, Integer.class),
		varResGetRelayNames         (0xFFFBFFDD, 0, 0, Integer.class, String.class),
		/**
		 * The odometer reply carries an int array rather than a boxed value.
		 */
		varResGetOdometers          (0xFFFBFFDC, 0, 0, Integer.class, int[].class),
		varResSetOdometer           (0xFFFBFFDB, 0, 0, Integer.class),
		varResGetChannelCount       (0xFFFBFFDA, 0, 0, Integer.class, Integer.class),
		varResSetResistance         (0xFFFBFEFF, 0, 0, Integer.class),
		varResGetResistance         (0xFFFBFEFE, 0, 0, Integer.class, Double.class),
		varResSetEnabled            (0xFFFBFEFD, 0, 0, Integer.class),
		varResGetEnabled            (0xFFFBFEFC, 0, 0, Integer.class, Boolean.class),
		varResGetOverVoltage        (0xFFFBFEFB, 0, 0, Integer.class, Boolean.class),
		varResGetOverCurrent        (0xFFFBFEFA, 0, 0, Integer.class, Boolean.class),
		varResSetBackplaneOutput    (0xFFFBFDFF, 0, 0, Integer.class),
		varResGetBackplaneOutput    (0xFFFBFDFE, 0, 0, Integer.class, Integer.class),
		varResSetOutputSource       (0xFFFBFDFD, 0, 0, Integer.class),
		varResGetOutputSource       (0xFFFBFDFC, 0, 0, Integer.class, Integer.class),
		varResSetSwitchMode         (0xFFFBFCFF, 0, 0, Integer.class),
		varResGetSwitchMode         (0xFFFBFCFE, 0, 0, Integer.class, Integer.class),
		;

		/** Operation code. */
		private final int opcode;
		/** Argument classes. */
		private final Class<?>[] args;
		/** Index of return value in args array (non-negative) 
		 *  or -1 for no return value and  invocation return type. */
		private final int retIndex;
		/** Fixed return value. */
		private final Object retVal;

		/** Operation or message without arguments or return value. */
		private Resp (int opcode) {this (opcode, (Class<?>[]) null);}
		/** Operation or message with arguments and no return value. */
		private Resp (int opcode, Class<?>... args)
			{this (opcode, -1, null, args);}
		/**
		 * Full operation or message. 
		 */
		private Resp (int opcode, int retIndex, Object retVal, Class<?>... args)
		{
			this.opcode = opcode;
			this.args = args;
			this.retIndex = retIndex;
			this.retVal = retVal;
		}

		// from OperationTemplate
		public final int getOpcode() {return opcode;}
		/**
		 * Same shared array as in Req.
		 */
		public final Class<?>[] getArgs() {return args;}
		public final int getRetIndex() {return retIndex;}
		public final Object getRetVal() {return retVal;}

		// get argument indexes

		/** Index of function parameter in arg list. */
		public static final int varResGetBackplaneFailsafe_failed = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetOverTemperature_temp = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetRelayNames_relays = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetOdometers_odometers = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetChannelCount_count = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetResistance_resistance = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetEnabled_enabled = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetOverVoltage_voltage = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetOverCurrent_current = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetBackplaneOutput_bpl = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetOutputSource_source = 1;
		/** Index of function parameter in arg list. */
		public static final int varResGetSwitchMode_mode = 1;
	}
}
