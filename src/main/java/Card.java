/**
 * Holds a card's rank and suit bytes plus a flag word, and formats it as a short label such as
 * "2h"; a rank or suit of -1 prints as X or x.
 */
final class Card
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

	public Card()
	{
		this.rank = -1;
		this.suit = -1;
	}

	public Card(byte rank, byte suit)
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
		// Ranks 8 to 12 take localized labels from Game2.getString(95) to (99), so rank 9 uses
		// string 96.
		sb.append(rank == -1 ? RANKS[13] : rank >= 8 && rank <= 12 ? Game2.getString(95 + (rank - 8)) : RANKS[rank]).append(suit == -1 ? SUITS[4] : SUITS[suit]);

		return sb.toString();
	}

	public static String rankName(int rank)
	{
		return rank >= 8 && rank <= 12 ? Game2.getString(95 + (rank - 8)) : RANKS[rank];
	}

	/**
	 * Bit 0x1 set means face down, so a new card with zero flags is face up; 0x4 is selected, 0x8
	 * locked, 0x10 dealt and 0x2 marked.
	 */
	public final boolean isFaceUp()
	{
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

	public final boolean isLocked()
	{
		return (flags & 0x8) != 0;
	}

	public final boolean isDealt()
	{
		return (flags & 0x10) != 0;
	}

	public final boolean isMarked(int mark)
	{
		return (flags & 0x2) != 0;
	}
}
