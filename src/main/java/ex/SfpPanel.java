package ex;

/** A tab of a Soft Front Panel, started once the card answers. */
public interface SfpPanel
{
	/** Releases what the panel holds. */
	void close();
	/** True while the panel is started. */
	boolean isStarted();
	/** Called with true when the card is locked, false when unlocked. */
	void locked (boolean value);
	/** Starts the panel. */
	void start();
	/** Stops the panel. */
	void stop();
	/** Called with true when the panel is shown, false when hidden. */
	void visible (boolean value);
}
