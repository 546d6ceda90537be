/*
 * Single-method callback contract that passes one int value to its implementer.
 */
package app.ui;

public interface SelectListener {
  void onSelect(int value);
}
