/*
 * Reads one language's text resource whole, decodes it as UTF-8, splits it at each newline into
 * the static table texts and turns every backslash-n pair into a line break. load returns false
 * and leaves texts as it was when anything fails, including a missing resource, whose null stream
 * throws inside the try.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The texts of the game in the chosen language, read from "/texts" plus the language number and
 * ".txt": UTF-8, one text a line, with "\n" written as a backslash and an n.
 */
public final class Strings {
    public static String[] texts;

    static boolean load(int language) {
        try {
            InputStream in = Strings.class.getResourceAsStream("/texts" + language + ".txt");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            String all = new String(data.toByteArray(), "UTF-8");
            int count = 0;
            // Only newline-ended lines are counted, so text after the last newline is not kept.
            for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) {
                count++;
            }
            String[] table = new String[count];
            for (int i = 0, start = 0; i < count; i++) {
                int end = all.indexOf('\n', start);
                StringBuffer text = new StringBuffer(all.substring(start, end));
                // Scanning backwards means deleting position j+1 never shifts a character not yet
                // checked; a line holding a, backslash, n, b becomes a, line break, b.
                for (int j = text.length() - 2; j >= 0; j--) {
                    if (text.charAt(j) == '\\' && text.charAt(j + 1) == 'n') {
                        text.deleteCharAt(j + 1);
                        text.setCharAt(j, '\n');
                    }
                }
                table[i] = text.toString();
                start = end + 1;
            }
            // texts is replaced only after the whole table is built, so a failure never leaves it
            // half filled.
            texts = table;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
