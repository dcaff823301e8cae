package ex;

/** A slot of the chassis. */
public class Slot
{
	/** Kinds of card that can answer in a slot. */
	public enum Type
	{
		/** Variable-resistance card. */
		VarRes
	}
}
