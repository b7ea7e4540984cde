/*
 * Combines two mechanisms. Each instance steps through the frames of one Card index in the same
 * way as AdpcmChannel, timing each frame by the card's weight, and draws the current frame. The
 * static part drives up to two MIDP Players. Callers queue commands per channel, and processQueue
 * drains each channel's ring in order, while startPlayer and releasePlayer create, prefetch and
 * tear down the Player and states tracks its stage. init must run first; until then the static
 * entry points do nothing or find no data.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer implements Runnable
{
	int posX;
	int posY;
	private int subIndex;
	private int cardIndex;
	private Card card;
	/**
	 * Time built up toward the current frame's weight; advance may spend it on several frames at
	 * once.
	 */
	private int countdown;
	/**
	 * Stored as repeat - 1: 0 means stop after this pass, and a negative value means loop forever.
	 */
	private int loopsLeft;
	int frame;
	private boolean stopped;
	/**
	 * When not -1, draw swaps this handle into the card for the paint and then restores the card's
	 * own handle.
	 */
	private int handle;
	/**
	 * Scales each frame weight from the card; a weight of 4 gives 200 countdown units.
	 */
	private static int unit = 50;
	private static int NO_CARD = -1;
	private static final int MAX_PLAYERS = 2;
	private static int volumeLimit;
	private static int queueSize;
	/**
	 * False until init; the queueing, loading and processing methods return early while it is
	 * false.
	 */
	private static boolean enabled;
	private static byte sounds[][];
	private static int soundFormats[];
	private static Player players[];
	private static int currentSound[];
	private static int lastVolume[];
	/**
	 * Per-channel stage: 0 means no player, 1 realized and prefetched, 2 started, and 3 stopped by
	 * command 5 and resumable by command 6.
	 */
	private static int states[];
	private static int mediaTypes[];
	private static int loopCounts[];
	/**
	 * One 7-slot ring per channel, with 5 ints per slot: the command, then four arguments.
	 */
	private static int queue[];
	private static int queueHead[];
	private static int queueCount[];
	/**
	 * Scratch space for dequeue: slots 0 to 4 take the command, and slot 5 takes the queue count
	 * before removal.
	 */
	private static int command[];
	private static boolean started = false;
	private static short ADPCM_INDEX_TABLE[] =
	{
				-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8
	};
	private static short ADPCM_STEP_TABLE[] =
	{
				7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
				80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
				598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
				3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
				15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	SoundPlayer()
	{
		reset();
	}

	SoundPlayer(Card c, int px, int py)
	{
		reset();
		this.posX = px;
		this.posY = py;
		setCard(c);
	}

	private void reset()
	{
		this.posX = 0;
		this.posY = 0;
		this.cardIndex = NO_CARD;
		this.subIndex = 0;
		this.card = null;
		this.frame = 0;
		this.countdown = 0;
		this.loopsLeft = 1;
		this.handle = -1;
		this.stopped = true;
	}

	final void setPosition(int px, int py)
	{
		this.posX = px;
		this.posY = py;
	}

	final Card getCard()
	{
		return card;
	}

	final void setCard(Card value)
	{
		this.card = value;

		if (this.card == null)
		{
			cardIndex = NO_CARD;
		}
		else
		{
			setCardIndex(NO_CARD, -1);
		}
	}

	final void setCardIndex(int new_index, int repeat)
	{
		if (!stopped && new_index == cardIndex)
		{
			return;
		}

		this.cardIndex = new_index;

		if (this.cardIndex >= 0)
		{
			int frame = 0;
			int last;
			last = this.cardIndex >= 0 ? card.frameCount(this.cardIndex) : -1;

			for (; frame > last; frame -= last)
			{
				;
			}

			subIndex = frame;
			countdown = 0;
		}

		this.loopsLeft = repeat - 1;
		this.stopped = false;
	}

	final int getCardIndex()
	{
		return this.cardIndex;
	}

	final void randomizeSubIndex()
	{
		this.subIndex = GameTable.randomInRange(0, getCount());
		this.countdown = 0;
	}

	final int getSubIndex()
	{
		return this.subIndex;
	}

	final int getValue()
	{
		return card != null && this.cardIndex != NO_CARD ? card.valueAt(this.cardIndex, this.subIndex) : -1;
	}

	final int getCount()
	{
		return this.cardIndex >= 0 ? card.frameCount(this.cardIndex) : -1;
	}

	/**
	 * Returns 0 when no index is set; advance treats a zero weight as a reason to stop stepping.
	 */
	final int getWeight()
	{
		return this.cardIndex >= 0 ? card.weightAt(this.cardIndex, this.subIndex) * unit : 0;
	}

	final boolean isDone()
	{
		if (this.cardIndex < 0)
		{
			return true;
		}

		return this.loopsLeft >= 0 ? stopped : false;
	}

	final void draw()
	{
		if (this.cardIndex < 0)
		{
			return;
		}
		else if(this.handle != -1)
		{
			int savedHandle = card.getHandle();
			card.setHandle(handle);
			card.paintCardFrame(GameTable.graphics, this.cardIndex, this.subIndex, this.posX, this.posY, this.frame, 0, 0);
			card.setHandle(savedHandle);
		}else
		{
			card.paintCardFrame(GameTable.graphics, this.cardIndex, this.subIndex, this.posX, this.posY, this.frame, 0, 0);
		}
	}

	final void setDirection(int mode)
	{
		switch (mode)
				{
					case 0: frame = 0;
					break;
					case 1: frame = 2;
					break;
					case 2: frame = 1;
					break;
					case 3: frame = 3;
					break;
					case 4: frame = 5;
					break;
					case 5: frame = 4;
					break;
					case 6: frame = 7;
					break;
					case 7: frame = 6;
					break;
				}
	}

	/**
	 * Unlike AdpcmChannel.advance this loops, so built-up time can skip frames: a weight of 100
	 * with a countdown of 250 steps twice and leaves 50, then amount is added.
	 */
	final void advance(int amount)
	{
		if (stopped || this.cardIndex < 0)
		{
			return;
		}

		int weight = getWeight();

		if (weight == 0)
		{
			return;
		}

		while (this.countdown >= weight)
		{
			this.countdown -= weight;

			if (this.subIndex < card.frameCount(this.cardIndex) - 1)
			{
				subIndex++;
			}
			else
			{
				if (loopsLeft == 0)
				{
					stopped = true;

					break;
				}

				if (loopsLeft >= 0)
				{
					loopsLeft--;
				}

				this.subIndex = 0;
			}

			weight = this.getWeight();

			// A zero weight would never reduce countdown, so the loop ends instead of spinning.
			if (weight == 0)
			{
				break;
			}
		}

		countdown += amount;
	}

	public final void run()
	{
	}

	/**
	 * Wraps a value into 0..6 for the ring: 9 becomes 2 and -1 becomes 6.
	 */
	private static final int wrapIndex(int value)
	{

		int i =value;
		while(i >= 7)
		{
			i = i - 7;
		}
		while(i < 0)
		{
			i = i + 7;
		}

		return i;
	}

	// Each channel owns a ring of 7 queued commands, 5 ints per command.
	private static final int toIndex(int channel, int slot)
	{
		// Channel 1, slot 2 gives 35 + 10 = 45.
		return channel * 7 * 5 + slot * 5;
	}

	/**
	 * Appends after the newest entry once older entries of the same command are blanked to 0. Play
	 * (3) and command 1 are blanked only when their queued arg2 is at least the new one, so a
	 * queued volume of 80 is dropped for a new 50 but kept for a new 90.
	 */
	private static void enqueue(int channel, int cmd, int arg1, int arg2, int arg3, int arg4)
	{
		if (!enabled)
		{
			return;
		}

		int head = queueHead[channel];
		int count = queueCount[channel];
		int tail = wrapIndex(head + count);
		int n = 0;

		while (n < count)
		{
			int slot = wrapIndex(tail - n - 1);
			int ix = toIndex(channel, slot);

			// Blanked entries keep their slot and their place in the count; processQueue reaches
			// them, but no case matches 0.
			if (queue[ix + 0] == cmd && (cmd != 3 && cmd != 1 || queue[ix + 2] >= arg2))
			{
				queue[ix + 0] = 0;
			}

			n++;
		}

		tail = toIndex(channel, tail);
		queue[tail++] = cmd;
		queue[tail++] = arg1;
		queue[tail++] = arg2;
		queue[tail++] = arg3;
		queue[tail++] = arg4;

		queueCount[channel]++;
	}

	private static void enqueueCommand(final int channel, final int cmd, final int arg1, final int arg2, final int arg3, final int arg4)
	{
		enqueue(channel, cmd, arg1, arg2, arg3, arg4);
	}

	/**
	 * out[5] is always written, but out[0..4] change only when something was queued, so callers
	 * test out[5] first.
	 */
	private static void dequeue(int channel, int out[])
	{
		int tail = 5;
		out[tail] = queueCount[channel];

		if (queueCount[channel] > 0)
		{
			int slot = queueHead[channel];
			tail = 0;
			int index = toIndex(channel, slot);
			System.arraycopy(queue, index, out, tail, 5);
			queueHead[channel] = wrapIndex(queueHead[channel] + 1);
			queueCount[channel]--;
		}
	}

	/**
	 * Allocates the per-channel arrays and the 33 sound slots, empties every ring, then sets
	 * enabled; everything else relies on this having run.
	 */
	static void init(int count)
	{
		int i = 0;

		players = new Player[MAX_PLAYERS];
		currentSound = new int[MAX_PLAYERS];
		lastVolume = new int[MAX_PLAYERS];
		states = new int[MAX_PLAYERS];
		mediaTypes = new int[MAX_PLAYERS];
		loopCounts = new int[MAX_PLAYERS];
		queue = new int[MAX_PLAYERS * 7 * 5];
		queueHead = new int[MAX_PLAYERS];
		queueCount = new int[MAX_PLAYERS];
		command = new int[5 + 1];

		do
		{
			currentSound[i] = -1;
			queueHead[i] = 0;
			queueCount[i] = 0;
		}
		while (++i < MAX_PLAYERS);

		queueSize = 33;
		sounds = new byte[33][];
		soundFormats = new int[queueSize];

		volumeLimit = 100;
		enabled = true;
	}

	/**
	 * path is only traced. The bytes come from GameTable.readSoundBytes by index and are stored
	 * with GameTable.defaultFormat, while null or empty data leaves the slot as it was.
	 */
	static final void loadSound(String path, int index)
	{
		if (!enabled || index < 0)
		{
			return;
		}

		GameTable.trace(path);
		byte data[] = GameTable.readSoundBytes(index);
		int format = GameTable.defaultFormat;

		if (!enabled)
		{
			return;
		}

		if (data == null || data.length <= 0)
		{
			return;
		}

		sounds[index] = data;
		soundFormats[index] = format;
	}

	static boolean hasSound(int index)
	{
		return sounds != null && index < sounds.length && sounds[index] != null;
	}

	static void releaseSound(int index)
	{
		if (!enabled)
		{
			return;
		}

		if (index < 0)
		{
			return;
		}

		sounds[index] = null;

		GameTable.refreshCache();
	}

	static final void queueRelease(int channel)
	{
		enqueueCommand(channel, 2, -1, -1, -1, -1);
	}

	/**
	 * The argument order is sound, volume, format, loop count, matching the command[1..4] reads in
	 * processQueue; a negative id or a format of 0 queues nothing.
	 */
	static void queuePlay(int channel, int soundId, int loopCount, int soundFormat, int volume)
	{
		if (soundId < 0 || soundFormat == 0)
		{
			return;
		}

		enqueueCommand(channel, 3, soundId, volume, soundFormat, loopCount);
	}

	static final void queueStop(int channel)
	{
		enqueueCommand(channel, 4, -1, -1, -1, -1);
	}

	/**
	 * Keeps a started channel when its last volume is below the request, and keeps the same sound
	 * if it is already loaded. Otherwise it releases the old Player, builds a new one from the
	 * stored bytes, and realizes and prefetches it, ending in state 1.
	 */
	private static void startPlayer(int player, int request, int volume) throws Exception
	{
		if (states[player] == 2 && lastVolume[player] < volume)
		{
			return;
		}

		if (currentSound[player] == request && states[player] != 0)
		{
			return;
		}

		releasePlayer(player);

		if (players[player] == null)
		{
			if (sounds[request] == null)
			{
				return;
			}

			players[player] = Manager.createPlayer(new ByteArrayInputStream(sounds[request]), GameTable.mediaType(soundFormats[request]));
		}

		if (players[player] == null)
		{
			return;
		}

		players[player].realize();
		players[player].prefetch();
		states[player] = 1;
		currentSound[player] = request;
	}

	static void resetCounter(int channel)
	{
		if (!enabled)
		{
			return;
		}

		volumeLimit = 100;
	}

	/**
	 * Stops, deallocates and closes the Player, then resets state and currentSound even when no
	 * Player existed.
	 */
	private static void releasePlayer(int player) throws Exception
	{
		if (!enabled)
		{
			return;
		}

		if (players[player] != null)
		{
			players[player].stop();
			players[player].deallocate();
			players[player].close();
			players[player] = null;

			GameTable.refreshCache();
		}

		states[player] = 0;
		currentSound[player] = -1;
	}

	/**
	 * Reports true only for a Player in the STARTED state; processQueue uses this to notice a
	 * sound that has stopped on its own.
	 */
	protected static boolean isPrepared(int channel)
	{
		if (!enabled)
		{
			return false;
		}

		if (channel >= MAX_PLAYERS || players[channel] == null)
		{
			return false;
		}

		return players[channel].getState() == Player.STARTED;
	}

	static void processQueue()
	{
		if (!enabled)
		{
			return;
		}
		else
		{
			int channel = 0;

			while (channel < MAX_PLAYERS)
			{
				int cmd[] = command;
				dequeue(channel, cmd);

				if (command[5] > 0)
				{
					// A started channel whose Player is no longer running drops back to 1, so a
					// following play can start it.
					if (states[channel] == 2)
					{
						boolean prepared = false;

						try
						{
							prepared = isPrepared(channel);
						}
						catch (Exception exception)
						{
						}

						if (!prepared)
						{
							states[channel] = 1;
						}
					}

					// Runs commands until dequeue reports an empty ring; each failure is swallowed
					// so later commands still run.
					while (command[5] > 0)
					{
						try
						{
							switch (command[5 - 5])
							{
								case 2:
								{
									releasePlayer(channel);

									break;
								}
								case 1:
								{
									startPlayer(channel, command[1], command[2]);

									break;
								}
								case 4:
								{
									// State is set to 1 here, but releasePlayer then resets it to
									// 0.
									if (players[channel] != null)
									{
										players[channel].stop();
										states[channel] = 1;
										releasePlayer(channel);
									}

									break;
								}
								case 5:
								{
									if (states[channel] == 2 && players[channel] != null)
									{
										players[channel].stop();
										states[channel] = 3;
									}

									break;
								}
								case 6:
								{
									if (states[channel] == 3 && players[channel] != null)
									{
										players[channel].start();
										states[channel] = 2;
									}

									break;
								}
								case 3:
								{
									int sound = command[1];
									int volume = command[2];
									int loopCount = command[4];
									int type = command[3];
									int index = channel;
									// While GameTable.muted is set nothing is prepared or started,
									// yet the command is still consumed.
									boolean start = !GameTable.muted;

									if (start)
									{
										startPlayer(index, sound, volume);
									}

									start = !GameTable.muted && states[index] == 1 && players[index] != null;

									if (start)
									{
										// A loop count of 0 means endless; MMAPI rejects
										// setLoopCount(0), so it becomes -1.
										if (loopCount == 0)
										{
											players[index].setLoopCount(-1);
										}
										else
										{
											players[index].setLoopCount(loopCount);
										}

										players[index].start();
										states[index] = 2;
										mediaTypes[index] = type;
										loopCounts[index] = loopCount;
										lastVolume[index] = volume;
										currentSound[index] = sound;
									}

									break;
								}
							}
						}
						catch (Exception exception1)
						{
						}

						int index[] = command;
						dequeue(channel, index);
					}
				}

				channel++;
			}

			return;
		}
	}

	static void update()
	{
		int channel = 0;

		while (channel < MAX_PLAYERS)
		{
			// The queued stops run after anything already queued, so each channel ends released.
			queueStop(channel);
			channel++;
		}

		processQueue();
	}

	static void safeUpdate()
	{
		try
		{
			update();
		}
		catch (Exception e)
		{
		}
	}
}
