/*
 * Holds text with an enabled switch; starts disabled, with text null.
 */
package evvidex.photoeditor.supersaiyan.dragonball.flags;

public class TextEntry {
  public boolean enabled = false;
  public String text;
}
