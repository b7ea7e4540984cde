import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for an outside cross-promotion menu (not part of this project and not rebuilt). It
 * reports status -1 (no menu), so the game never opens its screen; paint draws nothing and no key
 * is taken.
 */
final class ExternalMenu
{
	static void init(MIDlet host, MIDlet application, int width, int height)
	{
	}

	/**
	 * -1: no menu.
	 */
	static int getStatus()
	{
		return -1;
	}

	/**
	 * 1: nothing left to load.
	 */
	static int getLoadState()
	{
		return 1;
	}

	static void paint(Graphics g)
	{
	}

	static boolean handleKey(int code)
	{
		return false;
	}
}
