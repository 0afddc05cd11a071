/*
 * Label plus selected state, set in the constructor and freely reassignable afterward.
 */
package evvidex.photoeditor.supersaiyan.dragonball.flags;

public class LabeledOption {
  public String label;
  public boolean selected;

  public LabeledOption(String label, boolean selected) {
    this.label = label;
    this.selected = selected;
  }
}
