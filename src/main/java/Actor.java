/**
 * One animated figure of the lesson screen: its position, the offsets its frame rectangle is
 * measured at, the last measured rectangle and the channel that animates it. The caller gives the
 * channel its sheet with channel.setOwner.
 */
final class Actor
{
	final AdpcmChannel channel = new AdpcmChannel();
	int x;
	int y;
	int offsetX;
	int offsetY;
	/**
	 * Last measured frame rectangle: x, y, width, height.
	 */
	final int[] frameRect = new int[4];

	/**
	 * Starts animation track on the channel; repeat -1 loops it.
	 */
	final void setFrame(int track, int repeat)
	{
		channel.setTrack(track, repeat);
	}

	/**
	 * Moves the figure and its channel; a negative y keeps the current one.
	 */
	final void setPosition(int nx, int ny)
	{
		x = nx;
		if (ny >= 0)
		{
			y = ny;
		}
		channel.setPosition(x, y);
	}
}
