/**
 * One animation of a unit type: its anchor and, per frame, the sprite frame, how many ticks it
 * shows and its offset.
 */
public final class RuleEntry {
    public byte anchorX;
    public byte anchorY;
    public byte frameCount;
    /**
     * The four arrays hold one entry a frame each, matched by frame index.
     */
    public byte[] frameIds;
    public byte[] frameDelays;
    public byte[] frameX;
    public byte[] frameY;
}
