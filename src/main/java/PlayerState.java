/**
 * The campaign: the player's faction and the six regions, their parts, morale, gold and the date.
 */
public final class PlayerState {
    public int faction;
    public int enemyFaction;
    public int index;
    public int level;
    public int[] stageValues = new int[6];
    public boolean[] partFlags = new boolean[5];
    public boolean[] owned = new boolean[6];
    public boolean[] reachable = new boolean[6];
    public boolean[] visible = new boolean[6];
    public boolean[] upgraded = new boolean[6];
    public boolean[] defeated = new boolean[6];
    public boolean[] contacted = new boolean[6];
    public boolean[] marked = new boolean[6];
    public boolean[] done = new boolean[6];
    public boolean[] paid = new boolean[6];
    public int[] morale = new int[6];
    public int[] mood = new int[6];
    public int[] counter = new int[6];
    public int[] prices = new int[6];
    public int[] rates = new int[6];
    public int reserve;
    public int startValue;
    public int gold;
    public int month;
    public int year;
    public int phase;
    public int stage;
    public int turnCounter;
    public boolean locked;
    public boolean started;
    public int credits;
    public int reinforcements;
    public int rowIndex;
    public int colIndex;
    public String firstName;
    public String secondName;
    public int firstValue;
    public int secondValue;
}
