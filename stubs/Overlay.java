import javax.microedition.lcdui.Graphics;

/*
 * Stand-in for an outside cross-promotion overlay page (not part of this project and not rebuilt).
 * It is never pending, and opening it shows nothing, so the menus fall back to their own screens.
 */
final class Overlay
{
	static boolean isPending()
	{
		return false;
	}

	static void open()
	{
	}

	static void setPage(int page)
	{
	}

	static void paint(Graphics g)
	{
	}
}
