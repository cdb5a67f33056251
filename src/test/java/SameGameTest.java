/*
 * Tests play the game as a user would. start launches it through SameGame.main and finds the
 * showing frame. checkerboard and paint overwrite tile colours to build a fixed board, and click
 * runs each click on the Swing event thread. The tests then check tile states, backgrounds, the
 * title text and a snapshot of colours. State 0 is a normal tile, 1 is selected (grey) and 2 is
 * removed. Score dialogs are answered by a polling thread, and every window is disposed after each
 * test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the game as a user does: SameGame.main opens the window, and each click goes through
 * GameButton.doClick into actionPerformed.
 */
public class SameGameTest
{
	private static final Color RED = Color.red;
	private static final Color GREEN = Color.green;
	private static final Color BLUE = Color.blue;

	/**
	 * Disposing every window after each test stops a frame or dialog left over from one test from
	 * being found by showing or answer in the next.
	 */
	@After
	public void closeWindows()
	{
		for (Window window : Window.getWindows())
			window.dispose();
	}

	@Test
	public void startShowsFullGridOfFiveColours()
	{
		SameGame game = start();
		assertTrue(game.isVisible());
		assertEquals("Same Game", game.getTitle());
		Container pane = game.getContentPane();
		// 400 tiles are one button per cell of the 20 by 20 grid.
		assertEquals(400, pane.getComponentCount());
		assertEquals(20, ((GridLayout)pane.getLayout()).getRows());
		assertEquals(20, ((GridLayout)pane.getLayout()).getColumns());
		for (Component tile : pane.getComponents())
		{
			GameButton button = (GameButton)tile;
			assertTrue(Arrays.asList(game.colors).contains(button.getColor()));
			assertEquals(button.getColor(), button.getBackground());
			assertEquals(0, button.getState());
		}
	}

	@Test
	public void clickGreysExactlyTheGroupAndAnotherClickRestoresIt() throws Exception
	{
		SameGame game = checkerboard(start());
		// Arguments come in x, y pairs. (2,2) touches the group only diagonally, so it must stay
		// unselected, while (3,0) is a separate blue group.
		paint(game, BLUE, 0, 0, 1, 0, 1, 1, 2, 2, 3, 0);
		click(game, 1, 0);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
			{
				boolean inGroup = (x == 0 && y == 0) || (x == 1 && y <= 1);
				assertEquals(inGroup ? 1 : 0, game.buttons[x][y].getState());
				assertEquals(inGroup ? Color.GRAY : game.buttons[x][y].getColor(), game.buttons[x][y].getBackground());
			}
		// Selecting another group moves the selection, so the earlier group goes back to state 0
		// and its own colour.
		click(game, 3, 0);
		assertEquals(1, game.buttons[3][0].getState());
		assertEquals(Color.GRAY, game.buttons[3][0].getBackground());
		assertEquals(0, game.buttons[1][1].getState());
		assertEquals(BLUE, game.buttons[1][1].getBackground());
	}

	@Test
	public void secondClickRemovesGroupScoresAndClosesHoles() throws Exception
	{
		SameGame game = checkerboard(start());
		for (int y = 0; y < 20; y++)
			paint(game, BLUE, 0, y);
		paint(game, BLUE, 1, 19);
		Color[][] before = snapshot(game);
		click(game, 0, 5);
		click(game, 0, 5);
		// 361 matches (21 − 2)² for the 21 removed tiles.
		assertEquals("Score: 361   Moves Left: Yes", game.getTitle());
		Color[][] after = snapshot(game);
		// Column 0 is emptied and closed, so column 1 shifts left. It has lost its bottom tile (y
		// = 19), so it falls by one and leaves a hole at the top.
		assertNull(after[0][0]);
		for (int y = 1; y < 20; y++)
			assertEquals(before[1][y - 1], after[0][y]);
		for (int x = 1; x < 19; x++)
			assertArrayEquals(before[x + 1], after[x]);
		assertArrayEquals(new Color[20], after[19]);

		// On a checkerboard a single tile has no same-coloured neighbour. Two clicks only select
		// it, and the score stays unchanged.
		click(game, 5, 5);
		click(game, 5, 5);
		assertEquals(1, game.buttons[5][5].getState());
		assertEquals("Score: 361   Moves Left: Yes", game.getTitle());
	}

	@Test
	public void clearedBoardScoresTimes2000AndYesStartsNewGame() throws Exception
	{
		SameGame game = start();
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				paint(game, RED, x, y);
		click(game, 0, 0);
		// 316808000 matches (400 − 2)² = 158404 times 2000 for clearing the whole board in one
		// move.
		assertEquals("Final Score: 316808000|New Game?", clickAndAnswer(game, 0, 0));
		SameGame next = showing();
		assertNotSame(game, next);
		assertFalse(game.isVisible());
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				assertEquals(0, next.buttons[x][y].getState());
	}

	@Test
	public void tilesLeftAreSubtractedFromFinalScore() throws Exception
	{
		SameGame game = checkerboard(start());
		paint(game, BLUE, 0, 0, 0, 1);
		click(game, 0, 0);
		// The two-tile pair scores (2 − 2)² = 0, and the 398 tiles left on the board make the
		// final score −398.
		assertEquals("Final Score: -398|New Game?", clickAndAnswer(game, 0, 0));
		assertNotSame(game, showing());
	}

	@Test
	public void movesLeftSeesEdgePairsButNotRemovedTiles()
	{
		SameGame game = checkerboard(start());
		// The checkerboard has no same-coloured neighbours, so no move is possible until a pair is
		// painted.
		assertFalse(game.moves_left());
		paint(game, BLUE, 19, 4, 19, 5);
		assertTrue(game.moves_left());
		checkerboard(game);
		paint(game, BLUE, 4, 19, 5, 19);
		assertTrue(game.moves_left());
		// Removed tiles (state 2) must not count as a pair even though their colours still match.
		game.buttons[4][19].setState((byte)2);
		game.buttons[5][19].setState((byte)2);
		assertFalse(game.moves_left());
	}

	@Test
	public void removalFallsPastSeveralHolesAndClosesColumnsInOrder() throws Exception
	{
		SameGame game = checkerboard(start());
		for (int y = 0; y < 20; y++)
			paint(game, BLUE, 1, y, 3, y);
		// Column 1, column 3 and (2,0) join into one group. (4,15), (4,17) and (4,19) join it
		// through column 3, which gives 44 tiles.
		paint(game, BLUE, 2, 0, 4, 15, 4, 17, 4, 19);
		Color[][] before = snapshot(game);
		click(game, 1, 0);
		click(game, 1, 0);
		// 1764 matches (44 − 2)².
		assertEquals("Score: 1764   Moves Left: Yes", game.getTitle());
		Color[][] after = snapshot(game);
		assertArrayEquals(before[0], after[0]);
		assertNull(after[1][0]);
		for (int y = 1; y < 20; y++)
			assertEquals(before[2][y], after[1][y]);
		// Column 4 loses three tiles at different heights, so each remaining tile falls by the
		// number of holes below it. Example: before[4][16] drops two places to y = 18, and the top
		// three cells end empty.
		assertEquals(before[4][18], after[2][19]);
		assertEquals(before[4][16], after[2][18]);
		for (int y = 3; y < 18; y++)
			assertEquals(before[4][y - 3], after[2][y]);
		// Columns 1 and 3 empty out, so everything right of them closes in by two columns.
		assertArrayEquals(new Color[3], Arrays.copyOf(after[2], 3));
		for (int x = 3; x < 18; x++)
			assertArrayEquals(before[x + 2], after[x]);
		assertArrayEquals(new Color[20], after[18]);
		assertArrayEquals(new Color[20], after[19]);
	}

	private static SameGame start()
	{
		SameGame.main(new String[0]);
		return showing();
	}

	private static SameGame showing()
	{
		// Checking isShowing skips frames that are hidden or disposed. After the Yes answer, this
		// finds the new game rather than the old one.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof SameGame && frame.isShowing())
				return (SameGame)frame;
		throw new AssertionError("no game window is showing");
	}

	/** Two colours in a checkerboard, so no tile has a same-coloured neighbour. */
	private static SameGame checkerboard(SameGame game)
	{
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				game.buttons[x][y].setColor((x + y) % 2 == 0 ? RED : GREEN);
		return game;
	}

	private static void paint(SameGame game, Color color, int... xy)
	{
		for (int i = 0; i < xy.length; i += 2)
			game.buttons[xy[i]][xy[i + 1]].setColor(color);
	}

	/** Each tile's colour, or null where it is removed. */
	private static Color[][] snapshot(SameGame game)
	{
		Color[][] colors = new Color[20][20];
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				if (game.buttons[x][y].getState() != 2)
					colors[x][y] = game.buttons[x][y].getColor();
		return colors;
	}

	private static void click(SameGame game, int x, int y) throws Exception
	{
		// Running doClick on the event thread and waiting for it means the assertions see the
		// finished handler. Waiting is capped at 10 seconds.
		FutureTask<Void> click = new FutureTask<>(() -> game.buttons[x][y].doClick(), null);
		SwingUtilities.invokeLater(click);
		click.get(10, TimeUnit.SECONDS);
	}

	/** Clicks while a second thread answers OK to the score and Yes to "New Game?"; returns both texts. */
	private static String clickAndAnswer(SameGame game, int x, int y) throws Exception
	{
		// The answering thread starts before the click, because the click does not return until
		// its dialogs are closed. The two answers run in order: OK first, then Yes.
		FutureTask<String> answers = new FutureTask<>(() -> answer("OK") + "|" + answer("Yes"));
		new Thread(answers).start();
		click(game, x, y);
		return answers.get(10, TimeUnit.SECONDS);
	}

	private static String answer(String buttonText) throws Exception
	{
		// This polls for up to 500 × 20 ms, which is ten seconds, for a dialog to appear.
		for (int tries = 0; tries < 500; tries++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
				{
					JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
					AbstractButton button = find(pane, buttonText);
					// The dialog button is pressed on the event thread. Reading the message
					// afterwards returns the text of the dialog that was answered.
					SwingUtilities.invokeAndWait(button::doClick);
					return String.valueOf(pane.getMessage());
				}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog to answer " + buttonText);
	}

	private static AbstractButton find(Container container, String text)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
				return (AbstractButton)child;
			// This searches depth-first through nested containers, because option-pane buttons sit
			// inside inner panels.
			AbstractButton found = child instanceof Container ? find((Container)child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
