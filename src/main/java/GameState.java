import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Listens to the music player.
 */
public final class GameState implements PlayerListener {
    public void playerUpdate(Player player, String event, Object data) {
    }
}
