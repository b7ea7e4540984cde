/**
 * Steps and paints a frame sequence from a PngTileSheet. setTrack chooses a track, advance adds
 * elapsed time and moves subIndex once the accumulator reaches the frame's duration, and render
 * paints the current frame at the stored position with the transform set by setPan. A negative
 * track means nothing plays.
 */
final class AdpcmChannel implements Runnable
{
	private int x;
	private int y;
	int index;
	private int track;
	private int subIndex;
	private PngTileSheet owner;
	/**
	 * Scales the owner's per-frame byte into a duration; a byte of 3 gives 249.
	 */
	private static int gain = 83;
	private int accumulator;
	private int repeatCount;
	private int loopStart;
	private boolean finished;
	private static int NO_VALUE = -1;

	private static final int VERSION = 1;

	AdpcmChannel()
	{
		this.owner = null;
		this.x = 0;
		this.y = 0;
		this.index = 0;
		this.repeatCount = 1;
		this.loopStart = -1;
		this.track = NO_VALUE;
		this.subIndex = 0;
		this.accumulator = 0;
		this.finished = true;
	}

	final void setPosition(int nx, int ny)
	{
		this.x = nx;
		this.y = ny;
	}

	final PngTileSheet getOwner()
	{
		return owner;
	}

	final void setOwner(PngTileSheet new_owner)
	{
		this.owner = new_owner;

		if (this.owner == null)
		{
			track = NO_VALUE;
		}
		else
		{
			setTrack(NO_VALUE, -1);
		}
	}

	final int getTrack()
	{
		return track;
	}

	final int getSubIndex()
	{
		return subIndex;
	}

	final void setPan(int mode)
	{
		switch (mode)
		{
					case 0: index = 0;
					break;
					case 1: index = 2;
					break;
					case 2: index = 1;
					break;
					case 3: index = 3;
					break;
					case 4: index = 5;
					break;
					case 5: index = 4;
					break;
					case 6: index = 7;
					break;
					case 7: index = 6;
					break;
		}
	}

	final int computeLevel()
	{
		return track >= 0 ? owner.getFrameByte(track, subIndex) * gain : 0;
	}

	final boolean isFinished()
	{
		if (track < 0)
		{
			return true;
		}

		return repeatCount >= 0 ? finished : false;
	}

	final void render()
	{
		if (track < 0)
		{
			return;
		}

		// Saves the owner's current sheet and restores it around the paint.
		if (this.loopStart != -1)
		{
			int cs;
			cs = owner.getCurrentSheet();
			owner.setCurrentSheet(this.loopStart);
			owner.paintTransformed(Game2.screenGraphics, track, subIndex, this.x, this.y, this.index, 0, 0);
			owner.setCurrentSheet(cs);
		}
		else
		{
			owner.paintTransformed(Game2.screenGraphics, track, subIndex, this.x, this.y, this.index, 0, 0);
		}
	}

	/**
	 * At most one frame step happens per call, and the check comes before elapsed is added: a
	 * duration of 249 with an accumulator of 300 steps once and leaves 51.
	 */
	final void advance(int elapsed)
	{
		if (finished || track < 0)
		{
			return;
		}

		int level = computeLevel();

		if (accumulator >= level)
		{
			accumulator -= level;

			if (subIndex < owner.getFrameKey(track) - 1)
			{
				subIndex++;
			}
			else
			{
				// A repeatCount of 0 ends playback here; a negative count loops forever and never
				// reports finished.
				if (repeatCount == 0)
				{
					finished = true;
				}
				else
				{
					if (repeatCount >= 0)
					{
						repeatCount--;
					}

					subIndex = 0;
				}
			}
		}

		accumulator += elapsed;
	}

	final void setTrack(int new_track, int repeat)
	{
		if (!finished && new_track == track)
		{
			return;
		}

		track = new_track;

		if (track >= 0)
		{
			int frame = 0;
			int last;
			last = track >= 0 ? owner.getFrameKey(track) : -1;

			// With a non-negative frame count this loop never runs, so playback restarts at frame
			// 0.
			for (; frame > last; frame -= last)
			{
				;
			}

			subIndex = frame;
			accumulator = 0;
		}

		// A repeat of 1 plays once; a repeat of 0 or less loops forever.
		repeatCount = repeat - 1;
		finished = false;
	}

	public final void run()
	{
	}
}
