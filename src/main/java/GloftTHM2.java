/*
 * MIDlet entry point: the first startApp creates a Game2 and starts its thread, later starts go
 * through resumeGame, and pauseApp calls Game2.updateMusic.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftTHM2 extends MIDlet
{
	static Game2 game = null;

	public static int startCount=0;

	public final void startApp()
	{
		if(startCount == 0){
			new Game2(this, 0, 0).startThread();
			startCount ++;
		}else{
			this.resumeGame();
		}
	}

	public final void pauseApp()
	{
		Game2.updateMusic();
	}

	public final void destroyApp(boolean unconditional)
	{
		if(game != null) {
			game = null;
		}
		this.notifyDestroyed();
	}
	
	public void noop() {}
	
	public void resumeGame()
	{
		// Creates and inits a Game2 only while game is null, then calls onFrame.
		if (game == null)
		{
			game = new Game2(this, Display.getDisplay(this));
			game.init();
		}

		game.onFrame();
	}
	
	public void pauseGame()
	{
		this.noop();
	}
	
	public void restartGame()
	{
		resumeGame();
	}

}
