/*
 * Runs a 20 by 20 tile-clearing game in a Swing window. Each button click is decoded into grid
 * coordinates and handled by actionPerformed. A click on an unselected tile flood-selects its
 * same-colored region through markTiles. A click on a nonzero-state tile clears a selection of two
 * or more through remove_on. Tiles share one state code (0 normal, 1 selected, 2 removed), which
 * every scan and the end-of-game checks read.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SameGame extends JFrame implements ActionListener  
{
	/**
	 * Holds the current window so a finished game can dispose it and open a replacement.
	 */
	private static SameGame grid;
	private static final int FRAME_WIDTH = 400;
	private static final int FRAME_HEIGHT = 400;
	private static final int FRAME_X_ORIGIN = 400;
	private static final int FRAME_Y_ORIGIN = 400;
	protected GameButton[][] buttons; 
	protected final Color[] colors =  
	{Color.red, Color.green, Color.cyan, Color.blue, Color.yellow};
	/**
	 * Grows by the square of (selection size minus 2), so a two-tile clear scores nothing.
	 */
	private int score = 0;
	
	public static void main(String[] args)
	{
	    grid = new SameGame();
		grid.setVisible(true);
	}
	
	public SameGame()
	{
		setTitle("Same Game");
		setSize(FRAME_WIDTH, FRAME_HEIGHT);
		setResizable(true);
		setLocation(FRAME_X_ORIGIN, FRAME_Y_ORIGIN);
		 
		Container contentPane = getContentPane();
		// The outer index i is the row, so buttons[j][i] stores column j, row i in the same
		// row-major order GridLayout fills.
		contentPane.setLayout(new GridLayout(20,20));
		buttons = new GameButton[20][20];
		for (int i = 0; i < 20; i++)
		{
			for (int j = 0; j < 20; j++)
			{ 
				buttons[j][i] = new GameButton();
				// Encodes "column,row", which actionPerformed splits on the comma to find the
				// tile.
				buttons[j][i].setActionCommand(new StringBuffer().append(j).append(",").append(i).toString());
				buttons[j][i].addActionListener(this);
				contentPane.add(buttons[j][i]); 
				buttons[j][i].setColor(colors[(int)(Math.random() * colors.length)]);
			}
		}
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		String button = event.getActionCommand();
		int x = Integer.parseInt(button.substring(0, button.indexOf(",")));
		int y = Integer.parseInt(button.substring(button.indexOf(",")+1, button.length()));
		// A nonzero state here means the tile is already selected or removed, so the click
		// confirms the current selection.
		if(buttons[x][y].getState() != 0)
		{
			int counter = 0;
			for (int i = 0; i < buttons.length; i++)
				for (int j = 0; j < buttons[0].length; j++)
				{	
			            if(buttons[i][j].getState() == 1)
			                counter++;
			    }
			if(counter > 1)
			    remove_on();			
		}
		else
		{
		    // Clearing the old highlight first leaves only the new region in state 1.
		    resetSelected();
		    markTiles(x, y);
		}
		if(moves_left())
		{
			this.setTitle(new StringBuffer("Score: ").append(score).append("   Moves Left: ").append((moves_left() ? "Yes" : "No")).toString());
		}
		else if(boxes_left() > 0)
		{
	        // When tiles remain, each tile still in state 0 costs one point.
	        JOptionPane.showMessageDialog(null, new StringBuffer("Final Score: ").append(score - boxes_left()).toString(), "Game Over", JOptionPane.INFORMATION_MESSAGE);	
	        int responce = JOptionPane.showConfirmDialog(null, "New Game?");
		    if(responce == JOptionPane.OK_OPTION)
		    {
		        // The old window is disposed when a new game opens.
		        grid.dispose();
		        grid = new SameGame();
	    	    grid.setVisible(true);
		    }
		    else
			    System.exit(0);
		}
 	    else
	    {
	        // When no tile is left in state 0, the score is multiplied by 2000.
	        JOptionPane.showMessageDialog(null, new StringBuffer("Final Score: ").append(score * 2000).toString(), "Game Over", JOptionPane.INFORMATION_MESSAGE);
	        int responce = JOptionPane.showConfirmDialog(null, "New Game?");
		    if(responce == JOptionPane.OK_OPTION)
		    {
		        grid.dispose();
		        grid = new SameGame();
	    	    grid.setVisible(true);
		    }
		    else
			    System.exit(0); 
		}
	}
	private void resetSelected()
	{
	    for (int i = 0; i < buttons.length; i++)
			for (int j = 0; j < buttons[0].length; j++)
			{	
			    	if(buttons[i][j].getState() == 1)
			    	{
			   	    	buttons[i][j].setState((byte)0);
			    		// markTiles only changed the background to gray, so the stored color
			    		// restores the original.
			    		buttons[i][j].setBackground(buttons[i][j].getColor());
			    	}
			}
	}
	/**
	 * Recursive flood fill that marks (x, y) and spreads to same-colored neighbors up, right, down
	 * and left. Setting a neighbor's state to 1 before recursing stops a tile from being visited
	 * twice. Removed tiles are black, which is not in the palette, so they never match.
	 */
	private void markTiles(int x, int y)
	{
	     Color baseColor = buttons[x][y].getColor();
	     buttons[x][y].setBackground(Color.GRAY);
	     buttons[x][y].setState((byte)1);
		if(y != 0)
			if(buttons[x][y - 1].getColor().equals(baseColor) && buttons[x][y - 1].getState() != 1)
			{
				buttons[x][y - 1].setState((byte)1);
				markTiles(x, y - 1);			
			}
		if(x != buttons.length - 1)
			if(buttons[x + 1][y].getColor().equals(baseColor) && buttons[x + 1][y].getState() != 1)
			{
				buttons[x + 1][y].setState((byte)1);
				markTiles(x + 1, y);
			}
		if(y != buttons[0].length - 1)
			if(buttons[x][y + 1].getColor().equals(baseColor) && buttons[x][y + 1].getState() != 1)
			{
				buttons[x][y + 1].setState((byte)1);
				markTiles(x, y + 1);
			}
		if(x != 0)
			if(buttons[x - 1][y].getColor().equals(baseColor) && buttons[x - 1][y].getState() != 1)
			{
				buttons[x - 1][y].setState((byte)1);
				markTiles(x - 1, y);
			}
	}
	/**
	 * Scores and clears every state-1 tile, then packs the tiles in each column downward and the
	 * columns leftward.
	 */
	public void remove_on()
	{
	    int selected = 0;

	    for(int x = 0; x < buttons.length; x++)
	    {
	    	for(int y = 0; y < buttons[0].length; y++)
		    {
			    if(buttons[x][y].getState() == 1)
			    	selected++;
			}
		}	
		// Example: a 5-tile selection adds (5-2)^2 = 9.
		score += (int)(Math.pow(selected - 2, 2));

	    for(int x = 0; x < buttons.length; x++)
	    {
	    	for(int y = 0; y < buttons[0].length; y++)
		    {
		    	if(buttons[x][y].getState() == 1)
		    	{
		    		buttons[x][y].setState((byte)2);
		    		buttons[x][y].setColor(Color.BLACK);
		    	}
		    }
	    }

	    // y moves from the bottom row upward. When it reaches a hole, the loop pulls the nearest
	    // remaining tile above into it.
	    for(int x = 0; x < buttons.length; x++)
	    {	
	    	for(int y = buttons[0].length - 1; y >= 0; y--)
		    {
			    if(buttons[x][y].getState() == 2)
			    {
			    	for(int z = y - 1; z >= 0; z--)
			        {
			    	    if(buttons[x][z].getState() != 2)
			    	    {
			    		    buttons[x][y].setColor(buttons[x][z].getColor());
			    	    	buttons[x][y].setState(buttons[x][z].getState());
			    	    	buttons[x][z].setState((byte)2);
			    	    	buttons[x][z].setColor(Color.BLACK);
			    	    	// After a tile drops, y steps up to the new lowest hole, so the next
			    	    	// tile found higher up lands directly above. Example: with the bottom
			    	    	// row removed, tile A one row up, a removed tile above A and tile B
			    	    	// above that, the result is A on the bottom row and B just above it.
			    	    	y--;
			            }
			    	}
		    	}	
		    }
	    }
	
	    // After the drop, a removed bottom cell means the whole column is empty.
	    for(int x = 0; x < buttons.length; x++)
	    {	
	        if(buttons[x][buttons[0].length - 1].getState() == 2)
	    	{
	    	    // Each later column with a tile on its bottom row is copied whole into x and then
	    	    // blanked.
	    	    for(int z = x + 1; z < buttons.length; z++)
	    	    {
		    	    if(buttons[z][buttons[0].length - 1].getState() != 2)
		    	    {
		    	    	for(int y = 0; y < buttons[0].length; y++)
		    	    	{
				    		buttons[x][y].setColor(buttons[z][y].getColor());
				    		buttons[x][y].setState(buttons[z][y].getState());
				    		buttons[z][y].setState((byte)2);
				    		buttons[z][y].setColor(Color.BLACK);
			    		}
			    		// Advancing x means the next surviving column lands just right of the
			    		// previous one, while z stays ahead of x.
			    		x++;
			    	}
   			    }
	        }
	    }
	}
	/**
	 * Reports true if any tile in state 0 or 1 has an orthogonal neighbor in state 0 or 1 with the
	 * same color.
	 */
	public boolean moves_left()
	{
	    boolean movesleft = false;
		for(int x = 0; x < buttons.length; x++)
		{
		    for(int y = 0; y < buttons[0].length; y++)
		    {
		        if(x > 0)
			        if(buttons[x][y].getState() <= 1 && buttons[x - 1][y].getState() <= 1 &&
				       buttons[x - 1][y].getColor().equals(buttons[x][y].getColor()))
			        {
			    	    movesleft = true;
				        // This exits only the row loop, but movesleft stays true through the
				        // remaining columns.
				        break;
				    }
				if(x < buttons.length - 1)
				    if(buttons[x][y].getState() <= 1 && buttons[x + 1][y].getState() <= 1 &&
					   buttons[x + 1][y].getColor().equals(buttons[x][y].getColor()))
				    {	
				        movesleft = true;
					    break;
					}
				if(y > 0)
				    if(buttons[x][y].getState() <= 1 && buttons[x][y - 1].getState() <= 1 &&
						buttons[x][y - 1].getColor().equals(buttons[x][y].getColor()))
				    {
				        movesleft = true;
					    break;
					}
				if(y < buttons[0].length - 1)
					if(buttons[x][y].getState() <= 1 && buttons[x][y + 1].getState() <= 1 &&
					    buttons[x][y + 1].getColor().equals(buttons[x][y].getColor()))
					{			    
					    movesleft = true;
					    break;
					}
			}
		}
	    return movesleft;
	}
	/**
	 * Counts only state-0 tiles, so tiles still highlighted in state 1 are not counted.
	 */
	public int boxes_left()
	{
		int boxesleft = 0;
		for(int x = 0; x < buttons.length; x++)
		{
		    for(int y = 0; y < buttons[0].length; y++)
		    {
		    	if(buttons[x][y].getState() == 0)
		    		boxesleft++;
		    }
		}
		return boxesleft;	
	}
	
	
}
