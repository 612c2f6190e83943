/**
 * The animation state of one side's acting unit: which unit, which animation and frame, how long
 * the frame has shown, and how far the unit has moved from its cell.
 */
public final class BoxState {
    /**
     * All fields are public and set directly by the code that animates the unit; nothing here
     * checks their ranges.
     */
    public int unitIndex;
    public int animIndex;
    public RuleEntry animation;
    public int frame;
    public int tick;
    public int offsetX;
    public int offsetY;
    public int stepX;
    public int stepY;
}
