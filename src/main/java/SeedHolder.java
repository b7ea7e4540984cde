interface SeedHolder
{

	/**
	 * Seed is taken once, when the interface is first initialised.
	 */
	static int randomSeed = GameTable.resetAnimation() >> 1;
}
