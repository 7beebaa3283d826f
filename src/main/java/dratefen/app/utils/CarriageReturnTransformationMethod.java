/*
 * Shows each carriage return in the transformed text as U+FEFF; the base class swaps each char in
 * the first array for the char at the same index in the second.
 */
package dratefen.app.utils;

import android.text.method.ReplacementTransformationMethod;

public final class CarriageReturnTransformationMethod extends
    ReplacementTransformationMethod {
  @Override
  protected char[] getOriginal() {
    // Replace CR with unicode 0xFEFF.
    return new char[] { '\r' };
  }

  @Override
  protected char[] getReplacement() {
    return new char[] { '\uFEFF' };
  }
}
