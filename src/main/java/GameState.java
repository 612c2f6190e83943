/*
 * Holds only the engine it reports to, and only touches the engine's currentTrack.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Listens to the music player: a track that ends, or fails while it plays, is no longer current,
 * so playTrack starts it again when it is asked for. (A track that fails to start is tried again
 * by the game loop, from what playTrack records.)
 */
public final class GameState implements PlayerListener {
    private final GameCanvas owner;

    GameState(GameCanvas owner) {
        this.owner = owner;
    }

    public void playerUpdate(Player player, String event, Object data) {
        // && binds tighter than ||. ERROR clears the track whatever the player's state, while
        // END_OF_MEDIA clears it only when the player is no longer STARTED.
        if (END_OF_MEDIA.equals(event) && player.getState() != Player.STARTED || ERROR.equals(event)) {
            owner.currentTrack = -1;
        }
    }
}
