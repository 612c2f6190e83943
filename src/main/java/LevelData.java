/**
 * The unit types of one faction, one entry per type in each array, as readUnitTypes reads them.
 */
public final class LevelData {
    /**
     * Every array is indexed by unit type and must have the same length as the others.
     */
    public RuleEntry[] animations;
    public int[] packedInfo;
    public byte[] drawOffsetX;
    public byte[] attackBase;
    public byte[] moveClass;
    public byte[] defenseBase;
    public byte[] minRange;
    public byte[] rangeBase;
    public byte[] moveBase;
    public byte[] drawOffsetY;
    public byte[] cost;
    public byte[] categories;
}
