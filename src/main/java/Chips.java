interface Chips
{
	/**
	 * Chip denominations, lowest first; distributePoints splits an amount over them from index 3
	 * down, at most 8 chips of each.
	 */
	static int values[] = {10, 50, 100, 500};
}
