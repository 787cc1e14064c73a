/*
 * Holds the texts reported when a reference host's LOCS element, or a LOC element under it, lacks
 * what is needed. It is a ListResourceBundle keyed by message id, and {0} takes the reference
 * host.
 */
package oracle.sysman.prov.prereqs.resources;

import java.util.ListResourceBundle;

public class PrereqsRuntimeRes extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  static final Object[][] contents = { 
      { "S_NO_LOCS_INFO", "The reference host {0} has no LOCS element."}, 
      { "S_NO_ATTS_FOR_LOC_UNDER_LOCS", "A LOC element under LOCS of the reference host {0} has no attributes."}, 
      { "S_NO_VAR_FOR_LOC_UNDER_LOCS", "A LOC element under LOCS of the reference host {0} has no VAR attribute."}
  };
}
