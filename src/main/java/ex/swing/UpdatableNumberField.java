package ex.swing;

import ex.Sfp;

import javax.swing.JTextField;

/**
 * Number field: Enter writes the typed number to the card and shows the value read back; update
 * shows the card's value unless the user is editing.
 */
public class UpdatableNumberField<T extends Number> extends JTextField
{
	private static final long serialVersionUID = -1L;

	/** Writes the value to the card and reads it back. */
	public interface GettingSetter
	{
		/** Writes the number; runs off the event thread. */
		void set (Number value) throws Exception;
		/** Reads the value back; runs off the event thread. */
		Number get() throws Exception;
	}

	/**
	 * Field whose entered numbers go to the setter; name is used in warnings.
	 */
	public UpdatableNumberField (final Sfp sfpCalls, final String name, final GettingSetter setter)
	{
		addActionListener (event ->
		{
			final Number number;
			try
			{
				number = Double.valueOf (getText().trim());
			}
			catch (NumberFormatException e)
			{
				sfpCalls.statusWarning ("Failed to set " + name + ": \"" + getText() + "\" is not a number");
				return;
			}
			new SetterWorker<Number> (sfpCalls, name, () -> {setter.set (number); return setter.get();})
			{
				@Override
				protected void succeeded (Number value)
				{
					setText (String.valueOf (value));
				}
			}.execute();
		});
	}

	/** Shows the card's value, except while the user is editing the field. */
	public void update (T value)
	{
		if (!isFocusOwner())
			setText (String.valueOf (value));
	}
}
