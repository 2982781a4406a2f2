package app.dispatch;

/**
 * Common view of a candidate: a label plus its text.
 */
public interface Candidate {
  String getLabel();

  String getText();
}
