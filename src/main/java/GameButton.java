/*
 * A colored Swing button that remembers its palette color separately from its background, plus a
 * byte state the game uses for highlighting and removal.
 */
import java.awt.Color;

import javax.swing.JButton;

public class GameButton extends JButton
{
	/**
	 * Defaults to 0; only the caller assigns meaning to other values.
	 */
	private byte state;
	private Color color;
	private final Color[] colors =  
	{Color.red, Color.green, Color.cyan, Color.blue, Color.yellow};
	public GameButton() 
	{
		color = colors[(int)(Math.random() * colors.length)];
		this.setBackground(color);
	}
	public void setColor(Color c)
	{
		color = c;
		this.setBackground(color);
	}
	public Color getColor()
	{
		return color; 
	}
	public void setState(byte s)
	{
		state = s;
	}
	public byte getState()
	{
		return state;
	}

}
