package ex.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/** An indicator painted in the colour of its state. */
public class SFPImage extends JComponent
{
	private static final long serialVersionUID = -1L;

	/** Kinds of indicator. */
	public enum ImageType
	{
		/** A round LED of several colours. */
		MulticolorLED
	}

	/** What the indicator shows. */
	public enum State
	{
		/** Grey. */
		Disabled,
		/** Red. */
		Red,
		/** Green. */
		Green
	}

	/** Current state. */
	private State state = State.Disabled;

	/**
	 * Indicator of this type, disabled until setState.
	 */
	public SFPImage (ImageType type)
	{
		setPreferredSize (new Dimension (16, 16));
	}

	/** Shows this state. */
	public void setState (State state)
	{
		this.state = state;
		repaint();
	}

	/** Paints the LED grey while disabled, else in its state's colour. */
	@Override
	protected void paintComponent (Graphics g)
	{
		int size = Math.min (getWidth(), getHeight()) - 2;
		((Graphics2D) g).setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor (state == State.Disabled || !isEnabled() ? Color.GRAY : state == State.Red ? Color.RED : Color.GREEN);
		g.fillOval (1, 1, size, size);
	}
}
