/*
 * Holds the texts that the fix-up rules report on failure, keyed FIXUP-001 to FIXUP-007, in a
 * ListResourceBundle that looks each text up by its key.
 */
package oracle.sysman.prov.fixup.resources;

import java.util.ListResourceBundle;

public class FixUpRuntimeRes extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  /**
   * Each row pairs a key with its text. The {0} in FIXUP-005 and FIXUP-006 is a MessageFormat
   * placeholder for a file name, filled the way OiixResourceBundle.getString with args does.
   */
  static final Object[][] contents = { 
      { "FIXUP-001", "The enable file does not exist."}, 
      { "FIXUP-002", "The response file does not exist."}, 
      { "FIXUP-003", "There is no result of the check to fix up."}, 
      { "FIXUP-004", "A result of the check has no expected data."}, 
      { "FIXUP-005", "The file {0} could not be read."}, 
      { "FIXUP-006", "The file {0} could not be written."}, 
      { "FIXUP-007", "The result of the check names no private nodes."}
  };
}
