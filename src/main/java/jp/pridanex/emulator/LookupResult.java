/*
 * A holder for lookup output: the found files, a truncation flag and an error message, all in
 * final fields.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class LookupResult {
   public final List files;
   public final boolean truncated;
   public final String errorMessage;

   public LookupResult(List files, boolean truncated, String errorMessage) {
      this.files = files;
      this.truncated = truncated;
      this.errorMessage = errorMessage;
   }
}
