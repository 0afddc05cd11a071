/*
 * Holds a text label and a selected flag, set at construction and changeable afterward.
 */
package evvidex.photoeditor.supersaiyan.dragonball.flags;

public class LabeledChoice {
  public String label;
  public boolean selected;

  public LabeledChoice(String label, boolean selected) {
    this.label = label;
    this.selected = selected;
  }
}
