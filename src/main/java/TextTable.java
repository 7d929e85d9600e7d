/*
 * Reads one language's text resource into an array of lines that getString indexes by id. load
 * reads the whole stream and decodes it as UTF-8. It splits on newlines, turns a backslash
 * followed by n into a real newline and drops carriage returns. setLanguage picks the file by
 * language index, and load must succeed before getString is used.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/** The game's strings: one UTF-8 file per language, one string per line, "\n" written as backslash n. */
public final class TextTable {
  /**
   * Index order for setLanguage: 0 de, 1 en, 2 fr, 3 it, 4 es.
   */
  private static final String[] FILES = {"de", "en", "fr", "it", "es"};
  private String[] texts;

  public final void load(String path) {
    try {
      InputStream in = getClass().getResourceAsStream(path);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) > 0) {
        bytes.write(buffer, 0, n);
      }
      in.close();
      String all = new String(bytes.toByteArray(), "UTF-8");
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < all.length(); i++) {
        char c = all.charAt(i);
        if (c == '\n') {
          lines.addElement(line.toString());
          line.setLength(0);
        } else if (c == '\\' && i + 1 < all.length() && all.charAt(i + 1) == 'n') {
          line.append('\n');
          i++;
        } else if (c != '\r') {
          line.append(c);
        }
      }
      // A last line with no trailing newline is kept, but a file ending in a newline adds no empty
      // entry.
      if (line.length() > 0) {
        lines.addElement(line.toString());
      }
      texts = new String[lines.size()];
      lines.copyInto(texts);
    } catch (Exception e) {
      System.out.println("text " + path + ": " + e);
    }
  }

  public final void setLanguage(int language) {
    load("/content/text/" + FILES[language] + ".txt");
  }

  public final String getString(int id) {
    return texts[id];
  }

  public final String getText(int id) {
    return getString(id);
  }
}
