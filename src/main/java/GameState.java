import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Listens to the music player: a track that ends is no longer current, and one that fails is
 * tried again a moment later, as playTrack does after a media error.
 */
public final class GameState implements PlayerListener {
    private final GameCanvas owner;

    GameState(GameCanvas owner) {
        this.owner = owner;
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (END_OF_MEDIA.equals(event) && player.getState() != Player.STARTED) {
            owner.currentTrack = -1;
        } else if (ERROR.equals(event)) {
            owner.loopCount2 = owner.currentTrack;
            owner.audioLength = 9;
        }
    }
}
