/**
 * Uses the same rank, suit and flag layout as Card, but adds setters for the marked and locked
 * bits and raw addFlags and clearFlags, and takes face labels from Game.rankLabel.
 */
final class HoleCard
{

	private static String[] RANKS =
	{
				"2", "3", "4", "5", "6", "7", "8", "9", "T",
				"J", "Q", "K", "A", "X"
	};
	private static String[] SUITS =
	{
				"s", "h", "d", "c", "x"
	};
	private byte rank;
	private byte suit;
	private short flags;

	public HoleCard()
	{
		rank = -1;
		suit = -1;
	}

	public HoleCard(byte rank, byte suit)
	{
		this.rank = rank;
		this.suit = suit;
	}

	public final byte getRank()
	{
		return this.rank;
	}

	public final byte getSuit()
	{
		return this.suit;
	}

	public final void setRank(byte new_rank)
	{
		this.rank = new_rank;
	}

	public final void setSuit(byte new_suit)
	{
		this.suit = new_suit;
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Ranks 8 to 12 use Game.rankLabel(3184) to (3188), so rank 12 reads label 3188; other
		// ranks index RANKS, and -1 gives X.
		sb.append(rank == -1 ? RANKS[13] : rank >= 8 && rank <= 12 ? Game.rankLabel(3184 + (rank - 8)) : RANKS[rank]).append(suit == -1 ? SUITS[4] : SUITS[suit]);

		return sb.toString();
	}

	public static String rankName(int rank)
	{
		// Handles -1 as X before indexing, so an empty hole card still yields a label.
		return rank == -1 ? RANKS[13] : rank >= 8 && rank <= 12 ? Game.rankLabel(3184 + (rank - 8)) : RANKS[rank];
	}

	public final boolean isFaceUp()
	{
		// Zero flags read as face up; bit 0x1 marks face down.
		return (flags & 0x1) == 0;
	}

	public final void setFaceUp(boolean faceup)
	{
		if (faceup)
		{
			flags &= ~0x1;
		}
		else
		{
			flags |= 0x1;
		}
	}

	public final boolean isSelected()
	{
		return (flags & 0x4) != 0;
	}

	public final void setSelected(boolean selected)
	{
		if (!selected)
		{
			flags &= ~0x4;
		}
		else
		{
			flags |= 0x4;
		}
	}

	public final void setMarked(boolean marked)
	{
		if (!marked)
		{
			flags &= ~0x2;
		}
		else
		{
			flags |= 0x2;
		}
	}

	public final boolean isLocked()
	{
		return (flags & 0x8) != 0;
	}

	public final boolean isDealt()
	{
		return (flags & 0x10) != 0;
	}

	public final void setLocked(boolean locked)
	{
		if (!locked)
		{
			flags &= ~0x8;
		}
		else
		{
			flags |= 0x8;
		}
	}

	public final void addFlags(int f)
	{
		// The result is cast to short, so bits of f above 0xFFFF are dropped.
		flags = (short) (flags | f);
	}

	public final void clearFlags(int f)
	{
		// f is inverted as an int and the compound assignment narrows the result back to short.
		flags &= ~f;
	}

	public final boolean isMarked(int mark)
	{
		return (flags & 0x2) != 0;
	}
}
