package ex;

import java.io.IOException;

/** What a Soft Front Panel offers its panels. */
public interface Sfp
{
	/** The client connected to the chassis; an IOException while there is none. */
	Client getConnectedClient() throws IOException;
	/** Slot of the card. */
	int getSlot();
	/** Chassis number. */
	int getChassis();
	/** Version of this Soft Front Panel. */
	String getVersion();
	/** Shows the busy indicator until the matching progressFinish. */
	void progressStart();
	/** Ends one progressStart. */
	void progressFinish();
	/** Shows the text in the status line. */
	void statusInfo (String text);
	/** Shows the text in the status line as a warning. */
	void statusWarning (String text);
}
