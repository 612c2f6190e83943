/**
 * The campaign: the player's faction and the six regions, their parts, morale, gold and the date.
 */
public final class PlayerState {
    /**
     * All fields are public and changed directly by other code; nothing here checks their ranges.
     */
    public int faction;
    public int enemyFaction;
    public int index;
    public int regionsTaken;
    public int[] stageRegions;
    /**
     * Five entries, one fewer than each per-region array.
     */
    public boolean[] partsWon;
    public boolean[] owned;
    public boolean[] reachable;
    public boolean[] visible;
    public boolean[] upgraded;
    public boolean[] defeated;
    public boolean[] contacted;
    public boolean[] marked;
    public boolean[] done;
    public boolean[] paid;
    public int[] morale;
    public int[] mood;
    public int[] counter;
    public int[] prices;
    public int[] relations;
    public int reserve;
    public int startingGold;
    public int gold;
    public int month;
    public int year;
    public int phase;
    public int stage;
    public int turnCounter;
    public boolean locked;
    public boolean started;
    public int bonusLevel;
    public int rangeLevel;
    public int unitTier;
    public int colIndex;
    /**
     * firstName and secondName are the only fields saveProgress does not keep.
     */
    public String firstName;
    public String secondName;
    public int firstValue;
    public int secondValue;

    /**
     * Every array is made here at a fixed size, and loadProgress fills them in place. Their
     * lengths therefore set the saved layout, and changing one makes campaign records kept earlier
     * read wrongly.
     */
    PlayerState() {
        stageRegions = new int[6];
        partsWon = new boolean[5];
        owned = new boolean[6];
        reachable = new boolean[6];
        visible = new boolean[6];
        upgraded = new boolean[6];
        defeated = new boolean[6];
        contacted = new boolean[6];
        marked = new boolean[6];
        done = new boolean[6];
        paid = new boolean[6];
        morale = new int[6];
        mood = new int[6];
        counter = new int[6];
        prices = new int[6];
        relations = new int[6];
    }
}
