/**
 * Exposes a seed fixed once, when the interface initializes, from Game2.currentTime() shifted
 * right one bit.
 */
interface SeedHolder
{

	static int randomSeed = (int) (Game2.currentTime() >> 1);
}
