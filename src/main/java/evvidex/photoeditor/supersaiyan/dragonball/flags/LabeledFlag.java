/*
 * Pairs a label with a selected flag in public fields that stay mutable.
 */
package evvidex.photoeditor.supersaiyan.dragonball.flags;

public class LabeledFlag {
  public String label;
  public boolean selected;

  public LabeledFlag(String label, boolean selected) {
    this.label = label;
    this.selected = selected;
  }
}
