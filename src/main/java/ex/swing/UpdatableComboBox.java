package ex.swing;

import ex.Sfp;

import javax.swing.JComboBox;

/**
 * Combo box of the given values that writes to the card when the user picks one and shows the
 * card's value on update.
 */
public class UpdatableComboBox<T> extends JComboBox<T>
{
	private static final long serialVersionUID = -1L;

	/** True while update() selects, so the setter is not called. */
	private boolean updating = false;

	/** Writes the value to the card. */
	public interface Setter<T>
	{
		/** Writes the value; runs off the event thread. */
		void set (T value) throws Exception;
	}

	/**
	 * Combo box of the values whose user choices go to the setter; name is used in failure
	 * warnings.
	 */
	public UpdatableComboBox (final Sfp sfpCalls, T[] values, final String name, final Setter<T> setter)
	{
		super (values);
		addActionListener (event ->
		{
			final T value = getItemAt (getSelectedIndex());
			if (updating || value == null)
				return;
			new SetterWorker<Void> (sfpCalls, name, () -> {setter.set (value); return null;}).execute();
		});
	}

	/** Shows the card's value without calling the setter. */
	public void update (T value)
	{
		updating = true;
		setSelectedItem (value);
		updating = false;
	}
}
