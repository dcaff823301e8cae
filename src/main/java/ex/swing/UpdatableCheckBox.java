package ex.swing;

import ex.Sfp;

import javax.swing.JCheckBox;

/**
 * Check box that writes to the card when the user changes it and shows the card's value on
 * update.
 */
public class UpdatableCheckBox extends JCheckBox
{
	private static final long serialVersionUID = -1L;

	/** Writes the value to the card. */
	public interface Setter
	{
		/** Writes the value; runs off the event thread. */
		void set (boolean value) throws Exception;
	}

	/**
	 * Check box whose user changes go to the setter; name is used in failure warnings.
	 */
	public UpdatableCheckBox (final Sfp sfpCalls, final String name, final Setter setter)
	{
		addActionListener (event ->
		{
			final boolean value = isSelected();
			new SetterWorker<Void> (sfpCalls, name, () -> {setter.set (value); return null;}).execute();
		});
	}

	/** Shows the card's value without calling the setter. */
	public void update (boolean value)
	{
		setSelected (value);
	}
}
