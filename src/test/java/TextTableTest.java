/*
 * Loads the text table, whose default gives "Language" for string 8. Each of five languages is
 * then set in turn. Ids 0 to 60 must be non-empty, and 61 must throw.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Text tables: the default table, five languages of 61 strings each, switching one table in place. */
@RunWith(Phone.class)
public class TextTableTest {
  @Test
  public void fiveLanguagesOf61StringsSwitchInPlace() {
    String[] language = {"Sprache", "Language", "Langue", "Lingua", "Idioma"};
    TextTable table = new TextTable();
    table.load(GameConfig.textTablePath);
    assertEquals("Language", table.getString(8));
    for (int i = 0; i < 5; i++) {
      table.setLanguage(i);
      assertEquals(language[i], table.getString(8));
      for (int id = 0; id <= 60; id++) {
        assertTrue(i + "/" + id, table.getText(id).length() > 0);
      }
      try {
        table.getString(61);
        fail("more than 61 strings in language " + i);
      } catch (ArrayIndexOutOfBoundsException e) {
      }
      // String 16 must hold a real line break after its first character and no backslash.
      assertTrue(table.getString(16).indexOf("\n") > 0 && table.getString(16).indexOf("\\") < 0);
    }
  }
}
