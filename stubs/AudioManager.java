/*
 * Stand-in for an outside cross-promotion service (not part of this project and not rebuilt).
 * The menus ask it whether the two promotion rows of the main menu are offered; this stand-in
 * always answers that the service is unavailable, so those rows stay hidden.
 */
final class AudioManager
{
	/**
	 * -1: no service.
	 */
	static int getState()
	{
		return -1;
	}

	static boolean isOptionFiveEnabled()
	{
		return false;
	}

	static boolean isOptionSixEnabled()
	{
		return false;
	}
}
