/*
 * Keeps two lists that share Line objects: lines holds every row that is drawn, and entries holds
 * the subset that can be highlighted. Callers reset the menu, add rows, may set values, the
 * selection and option states, then draw it every frame; chosen and optionState read the result.
 * Rows are numbered from the menu's top and shifted by scroll when drawn, and only rows 0 to
 * rowsShown - 1 are painted.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu screen that GameCanvas.showMenu builds row by row: labels, choice lists, option rows
 * with a state, sliders and unit statistics. Up and down move the highlight over the entries
 * that can be chosen (or scroll a long label), left and right change an option's state.
 */
public final class Menu {
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Each row is the font height plus one pixel of spacing.
     */
    private static final int rowHeight = font.getHeight() + 1;

    public int menuWidth;
    public int menuHeight;
    /**
     * Whole rows that fit; with rowHeight 14, a 200-pixel menu shows 14 rows.
     */
    public int rowsShown;

    private final GameCanvas owner;
    private int panelColour;
    private int borderColour;
    /**
     * Style 1 fills the whole menu height with the panel; any other value fits the panel to the
     * rows drawn.
     */
    private int panel;
    /**
     * -1 shows no icon.
     */
    private int iconFrame;
    private final Vector lines = new Vector();
    private final Vector entries = new Vector();
    /**
     * May be null or shorter than entries; chosen falls back to the entry number where no value
     * exists.
     */
    private int[] values;
    public int selected;
    public int scroll;
    private int maxScroll;

    // One drawn line, or one entry that can be chosen: a list entry, an option row or a slider
    private static final class Line {
        String text;
        String[] states;
        int row;
        int colour;
        /**
         * 1 centres the text; any other value sets it 12 pixels in from the left.
         */
        int centred;
        /**
         * For an option row, the index of the part shown; for a slider, the last filled step.
         */
        int state;
        /**
         * A nonzero value makes the line a slider with this many steps.
         */
        int steps;
        int[] stats;
    }

    Menu(GameCanvas owner, int width, int height) {
        this.owner = owner;
        menuWidth = width;
        menuHeight = height;
        rowsShown = height / rowHeight;
    }

    final void reset() {
        // A menu must be reset before it is rebuilt, because every add only appends.
        lines.removeAllElements();
        entries.removeAllElements();
        values = null;
        selected = 0;
        scroll = 0;
        maxScroll = 0;
        panel = 0;
        iconFrame = -1;
    }

    final void setColors(int panelColour, int borderColour) {
        this.panelColour = panelColour;
        this.borderColour = borderColour;
    }

    private Line add(String text, int row, int colour, int centred) {
        Line line = new Line();
        line.text = text;
        line.row = row;
        line.colour = colour;
        line.centred = centred;
        lines.addElement(line);
        return line;
    }

    // Adds a block of lines that cannot be chosen, wrapped to the menu's width; a block longer than
    // the rows up to limit scrolls. Returns the rows it takes.
    final int addLabel(String text, int row, int limit, int centred) {
        Vector wrapped = wrap(text);
        for (int i = 0; i < wrapped.size(); i++) {
            add((String) wrapped.elementAt(i), row + i, 0xffffff, centred);
        }
        // limit is the first row the label must not reach. Row 2, 10 wrapped lines and limit 8
        // give maxScroll 4, so scrolling brings the last lines into view. A limit not above row
        // leaves maxScroll as it was.
        if (limit > row && row + wrapped.size() > limit) {
            maxScroll = row + wrapped.size() - limit;
        }
        return wrapped.size();
    }

    // kind 1: a list of entries to choose from; kind 2: one row whose state picks one of the lines
    final void addText(String text, int row, int count, int colour, int kind, boolean toggle) {
        String[] parts = split(text);
        // A kind 2 row is a single entry showing one part at a time, picked by its state; any
        // other kind puts each part on its own row starting at row.
        if (kind == 2) {
            Line line = add(null, row, colour, 1);
            line.states = parts;
            entries.addElement(line);
        } else {
            for (int i = 0; i < parts.length; i++) {
                // A line that starts with "-$" is the list's heading, not an entry
                if (parts[i].startsWith("-$")) {
                    add(parts[i].substring(2), row + i, 0xffffff, 1);
                } else {
                    entries.addElement(add(parts[i], row + i, colour, 1));
                }
            }
        }
    }

    final void addOption(String text, int row, int n, int colour, int kind, boolean a, boolean b, int steps) {
        // The line has no text of its own, so draw shows it as a slider of steps positions,
        // right-aligned.
        Line line = add(null, row, colour, 1);
        line.steps = steps;
        entries.addElement(line);
    }

    // Gives the entries of the list the values that choosing them stands for
    final void setEntryValues(int[] values) {
        this.values = values;
    }

    // Selects the entry the menu starts on
    final void selectEntry(int entry) {
        selected = entry;
    }

    final void setOptionState(int n, int state) {
        // n counts only option rows and sliders, in the order they were added, and skips plain
        // list entries. For entries list, option and slider, n = 1 sets the slider.
        int k = 0;
        for (int i = 0; i < entries.size(); i++) {
            Line line = (Line) entries.elementAt(i);
            if (line.states != null || line.steps > 0) {
                if (k++ == n) {
                    line.state = state;
                }
            }
        }
    }

    final int optionState(int entry) {
        // Unlike setOptionState, entry is a position among all entries.
        return ((Line) entries.elementAt(entry)).state;
    }

    final void setPanel(int panel) {
        this.panel = panel;
    }

    // A frame of the menu sheet shown at the top of the menu
    final void setIconFrame(int frame) {
        iconFrame = frame;
    }

    // Up to six pairs of a statistic's icon frame and its value; -1 leaves a pair out
    final void addStats(int id1, int v1, int id2, int v2, int id3, int v3, int id4, int v4, int id5, int v5, int id6, int v6, boolean terrain) {
        // Placed on the first free row, with a blank line held below it, because drawStats uses
        // two rows.
        Line line = add(null, nextRow(), 0xffffff, 0);
        line.stats = new int[] {id1, v1, id2, v2, id3, v3, id4, v4, id5, v5, id6, v6};
        add(null, line.row + 1, 0, 0);
    }

    final void addColorText(String text, int colour) {
        add(text, nextRow(), colour, 0);
    }

    private int nextRow() {
        // One past the highest row in use, or 0 for an empty menu; rows left empty in between are
        // never filled.
        int row = 0;
        for (int i = 0; i < lines.size(); i++) {
            row = Math.max(row, ((Line) lines.elementAt(i)).row + 1);
        }
        return row;
    }

    final int entryCount() {
        return entries.size();
    }

    // The value of the chosen entry, or its number where the list has no values
    final int chosen() {
        return values != null && selected < values.length ? values[selected] : selected;
    }

    // Moves the highlight by delta entries, or scrolls a menu that has nothing to choose
    final void moveHighlight(int delta) {
        if (entries.size() > 0) {
            // Adding the size before the modulus keeps the result non-negative: with 4 entries,
            // selected 0 and delta -1 give 3. Scrolling is held within 0..maxScroll.
            selected = (selected + delta + entries.size()) % entries.size();
        } else {
            scroll = Math.max(0, Math.min(maxScroll, scroll + delta));
        }
    }

    final void changeState(int delta) {
        if (selected < entries.size()) {
            Line line = (Line) entries.elementAt(selected);
            // A slider cycles through its steps and an option row through its parts; other entries
            // have no count and stay as they are. A 5-step slider at 4 goes to 0 on +1.
            int count = line.steps > 0 ? line.steps : line.states != null ? line.states.length : 0;
            if (count > 0) {
                line.state = (line.state + delta + count) % count;
            }
        }
    }

    final void draw(Graphics g, int x, int y) {
        g.setClip(x, y, menuWidth, menuHeight);
        g.setFont(font);
        // first is the smallest scrolled row in use and last the largest; together they size the
        // panel.
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int i = 0; i < lines.size(); i++) {
            int row = ((Line) lines.elementAt(i)).row - scroll;
            first = Math.min(first, row);
            last = Math.max(last, row);
        }
        // There is no panel when the menu is empty or every line has scrolled above the top.
        if (last >= 0) {
            // The panel runs from 3 pixels above the first visible row to 3 pixels below the last
            // row that fits, or over the whole height for style 1.
            int top = panel == 1 ? 0 : Math.max(0, first) * rowHeight - 3;
            int bottom = panel == 1 ? menuHeight : Math.min(rowsShown, last + 1) * rowHeight + 3;
            g.setColor(panelColour);
            g.fillRoundRect(x + 4, y + top, menuWidth - 8, bottom - top, 10, 10);
            g.setColor(borderColour);
            g.drawRoundRect(x + 4, y + top, menuWidth - 9, bottom - top - 1, 10, 10);
        }
        if (iconFrame >= 0 && owner.iconSheet != null) {
            owner.iconSheet.drawFrame(g, x + menuWidth - 8 - owner.iconSheet.frameWidth(iconFrame), y + 4, iconFrame);
        }
        // The highlight bar is drawn before the text so the text shows on top of it.
        if (selected < entries.size()) {
            g.setColor(borderColour);
            g.fillRect(x + 8, y + (((Line) entries.elementAt(selected)).row - scroll) * rowHeight, menuWidth - 16, rowHeight);
        }
        for (int i = 0; i < lines.size(); i++) {
            Line line = (Line) lines.elementAt(i);
            int row = line.row - scroll;
            // Rows scrolled off either end are skipped.
            if (row < 0 || row >= rowsShown) {
                continue;
            }
            int top = y + row * rowHeight;
            if (line.stats != null) {
                drawStats(g, x + 10, top, line.stats);
                continue;
            }
            String text = line.text;
            if (line.states != null) {
                // The state is held at the last part, so a state past the list still draws.
                text = "< " + line.states[Math.min(line.state, line.states.length - 1)] + " >";
            } else if (line.steps > 0) {
                text = "<";
                for (int k = 0; k < line.steps; k++) {
                    // A bar for every step up to state, then dots; 4 steps at state 1 draw "< | |
                    // . . >".
                    text += k <= line.state ? " |" : " .";
                }
                text += " >";
            }
            // Lines outside entries always draw white, whatever colour they were given.
            g.setColor(entries.contains(line) ? line.colour : 0xffffff);
            int left = line.centred == 1 ? x + (menuWidth - font.stringWidth(text) >> 1) : x + 12;
            // Lines without text of their own, option rows and sliders, are right-aligned 12
            // pixels from the edge.
            if (line.text == null) {
                left = x + menuWidth - 12 - font.stringWidth(text);
            }
            g.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
        }
        // The clip goes back to the whole screen for whatever is drawn next.
        g.setClip(0, 0, owner.width, owner.height2);
    }

    private void drawStats(Graphics g, int x, int y, int[] stats) {
        for (int i = 0; i < 6; i++) {
            if (stats[i << 1] < 0) {
                continue;
            }
            // Pairs 0 to 2 fill the first row and 3 to 5 the second, 72 pixels apart, with each
            // value 22 pixels right of its icon.
            int left = x + (i % 3) * 72;
            int top = y + (i / 3) * rowHeight;
            if (owner.iconSheet != null) {
                owner.iconSheet.drawFrame(g, left, top, stats[i << 1]);
            }
            g.setColor(0xffffff);
            g.drawString(String.valueOf(stats[(i << 1) + 1]), left + 22, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static String[] split(String text) {
        Vector parts = new Vector();
        int start = 0;
        // A trailing newline adds no empty last part, and an empty string gives no parts at all.
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            parts.addElement(text.substring(start, end));
        }
        if (start < text.length()) {
            parts.addElement(text.substring(start));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private Vector wrap(String text) {
        Vector wrapped = new Vector();
        String[] parts = split(text);
        for (int i = 0; i < parts.length; i++) {
            String rest = parts[i];
            // 24 pixels are kept free, 12 on each side.
            while (font.stringWidth(rest) > menuWidth - 24) {
                int cut = rest.length() - 1;
                // The cut shrinks until the start fits, but never below one character, so even a
                // single wide character makes progress.
                while (cut > 1 && font.stringWidth(rest.substring(0, cut)) > menuWidth - 24) {
                    cut--;
                }
                // The break moves back to the last space at or before the cut; the space starts
                // the rest, and trim drops it.
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                wrapped.addElement(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            wrapped.addElement(rest);
        }
        return wrapped;
    }
}
