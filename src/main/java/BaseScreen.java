import javax.microedition.media.Player;

/**
 * Controls the Players that the host keeps in resource slots 37 to 42, with at most one tracked as
 * current.
 */
public class BaseScreen
{
	public GameLoader host;

	public int noPlayer = -1;					// No player selected
	public int current = noPlayer;
	public boolean enabled = false;
	public boolean active = false;

	// Constructors
	public BaseScreen(GameLoader parent)
	{
		host = parent;
	}

	// Public methods
	public final void reset()
	{
		// Release resources
		stopAll();

		// Unload all
		for (int i = 37; i < 43; i++)
			host.unloadResource(i);

		// Set flag
		current = noPlayer;
	}

	public final void play(int player)
	{
		// Input validation
		if (!enabled ||!active || player == noPlayer) return;
		Player p = (Player)host.getResource(player);
		if (p == null) return;
		// The previous player is stopped first so that only one plays at a time.
		stopCurrent();			// Stop the current player
		this.current = player;

		try
		{
			// Player 42 loops forever
			if (player == 42)
				p.setLoopCount(-1);

			p.start();
			System.out.println("test");
		}

		// If not playable
		catch (Exception e)
			{this.current = noPlayer;}
	}

	public final boolean isPlaying()
	{
		// Check the current player data
		if (current == noPlayer) return false;                   // Invalid element
		Player p = (Player)host.getResource(current);
		if (p == null) return false;

		// Get the state of the player
		if (p.getState() == Player.STARTED) return true;
		return false;
	}

	public final void stopCurrent()
	{
		if (current == noPlayer) return;

		// The outer catch also covers a slot that does not hold a Player.
		try
		{
			// Stop the active player from playing
			Player p = (Player)host.resources[current];
			if (p != null)
			{
				try
				{
					p.stop();
					// Rewinding makes the next play start from the beginning.
					p.setMediaTime(0);
				}
				catch(Exception e) {}
			}
		}
		catch(Exception e) {}
		current = noPlayer;
	}

	public final void stopAll()
	{
		// Loop through the players
		for (int i = 37; i < 43; i++)
		{
			current = i;
			stopCurrent();
		}
		current = noPlayer;
	}
}
