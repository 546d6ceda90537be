/*
 * Callback contract: OptionList sends chosen values through it, and ItemActionMenu receives
 * confirm answers.
 */
package app.ui;

public interface ActionListener {
  void onAction(int action);
}
