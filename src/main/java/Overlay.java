/**
 * The action the computer chose for its current unit: the cell it targets and the facing it takes.
 */
public final class Overlay {
    public byte[] marks;
    public int targetTile;
    /**
     * All fields are public and read or written directly; the class has no methods.
     */
    public int facing;
}
