package ex.spec;

import ex.Client;

/** Constants. */
public class VarResConstants
{
	/**
	 * Only holds the enums below; never instantiated.
	 */
	private VarResConstants() 
	{
	}

	/** Backplane trigger lines. */
	public enum VTEXVarResBackplaneTriggerEnum implements Client.IntValue
	{
		/**
		 * None is 0 and the line constants start at 1000, so BPLn has int value 1000 + n.
		 */
		VTEXVarResBackplaneTriggerNone            (    0, "None"),
		VTEXVarResBackplaneTriggerBPL0            ( 1000, "BPL0"),
		VTEXVarResBackplaneTriggerBPL1            ( 1001, "BPL1"),
		VTEXVarResBackplaneTriggerBPL2            ( 1002, "BPL2"),
		VTEXVarResBackplaneTriggerBPL3            ( 1003, "BPL3"),
		VTEXVarResBackplaneTriggerBPL4            ( 1004, "BPL4"),
		VTEXVarResBackplaneTriggerBPL5            ( 1005, "BPL5"),
		VTEXVarResBackplaneTriggerBPL6            ( 1006, "BPL6"),
		VTEXVarResBackplaneTriggerBPL7            ( 1007, "BPL7"),
		;

		/** Underlying java int. */
		private final int intValue;
		/** String name. */
		private final String stringValue;

		/** Constructor is called for each constant. */
		private VTEXVarResBackplaneTriggerEnum (Object... objects)
		{
			// set defaults for things which we shouldn't encounter
			Integer tmpIntValue = Integer.MIN_VALUE;
			// These apply when no Integer or String is passed: the int falls back to
			// Integer.MIN_VALUE and the name to an empty string.
			String tmpStringValue = "";
			// check for valid parameter types
			for (Object object: objects)
			{
				// Arguments are matched by type, not position, so their order is free. If two of
				// one type are given, the later one wins, and any other type is ignored.
				if (object instanceof Integer)
					tmpIntValue = (Integer) object;
				else
				if (object instanceof String)
					tmpStringValue = (String) object;
			}
			// values should be final
			this.intValue = tmpIntValue;
			this.stringValue = tmpStringValue;
		}
		
		// from IntValue
		public int intValue() {return intValue;}
		/**
		 * Returns the display name, not the constant name, so Enum.valueOf cannot parse it back.
		 */
		public String toString() {return stringValue;}
	}

	/** Output sources. */
	public enum VTEXVarResOutputSourceEnum implements Client.IntValue
	{
		/**
		 * Numbered like the trigger enum: None is 0 and the sources start at 1000.
		 */
		VTEXVarResOutputSourceNone                (    0, "No Source Selected"),
		VTEXVarResOutputSourceOverVoltage         ( 1000, "OverVoltage"),
		VTEXVarResOutputSourceOverCurrent         ( 1001, "OverCurrent"),
		VTEXVarResOutputSourceOverTemperature     ( 1002, "OverTemperature"),
		VTEXVarResOutputSourceBackplaneFailsafe   ( 1003, "Backplane Failsafe"),
		VTEXVarResOutputSourceAny                 ( 1004, "Any Failsafe Condition"),
		;

		/** Underlying java int. */
		private final int intValue;
		/** String name. */
		private final String stringValue;

		/** Constructor is called for each constant. */
		private VTEXVarResOutputSourceEnum (Object... objects)
		{
			// set defaults for things which we shouldn't encounter
			Integer tmpIntValue = Integer.MIN_VALUE;
			String tmpStringValue = "";
			// check for valid parameter types
			for (Object object: objects)
			{
				if (object instanceof Integer)
					tmpIntValue = (Integer) object;
				else
				if (object instanceof String)
					tmpStringValue = (String) object;
			}
			// values should be final
			this.intValue = tmpIntValue;
			this.stringValue = tmpStringValue;
		}
		
		// from IntValue
		public int intValue() {return intValue;}
		public String toString() {return stringValue;}
	}

	/** Switch modes. */
	public enum VTEXVarResSwitchModeEnum implements Client.IntValue
	{
		/**
		 * Unlike the other two enums, this one has no constant for 0; None is 1000.
		 */
		VTEXVarResSwitchModeNone                  ( 1000, "None"),
		VTEXVarResSwitchModeBreakBeforeMake       ( 1001, "Break Before Make"),
		VTEXVarResSwitchModeMakeBeforeBreak       ( 1002, "Make Before Break"),
		;

		/** Underlying java int. */
		private final int intValue;
		/** String name. */
		private final String stringValue;

		/** Constructor is called for each constant. */
		private VTEXVarResSwitchModeEnum (Object... objects)
		{
			// set defaults for things which we shouldn't encounter
			Integer tmpIntValue = Integer.MIN_VALUE;
			String tmpStringValue = "";
			// check for valid parameter types
			for (Object object: objects)
			{
				if (object instanceof Integer)
					tmpIntValue = (Integer) object;
				else
				if (object instanceof String)
					tmpStringValue = (String) object;
			}
			// values should be final
			this.intValue = tmpIntValue;
			this.stringValue = tmpStringValue;
		}
		
		// from IntValue
		public int intValue() {return intValue;}
		public String toString() {return stringValue;}
	}
}
