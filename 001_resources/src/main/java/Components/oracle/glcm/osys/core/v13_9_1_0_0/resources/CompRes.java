/*
 * Supplies a fixed table of install-type labels as a ListResourceBundle, mapping keys such as
 * Typical_ALL to display strings.
 */
package Components.oracle.glcm.osys.core.v13_9_1_0_0.resources;

import java.util.ListResourceBundle;

public class CompRes extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  /**
   * getContents returns this same array rather than a copy, so every caller shares one table.
   */
  static final Object[][] contents = { 
      { "Typical_ALL", "Typical"}, 
      { "Minimum_DESC_ALL", "Minimum"}, 
      { "Complete_DESC_ALL", "Complete"}, 
      { "Custom_ALL", "Custom"}, 
      { "COMPONENT_DESC_ALL", ""}, 
      { "Custom_DESC_ALL", "Custom"}, 
      { "Minimum_ALL", "Minimum"}, 
      { "Complete_ALL", "Complete"}, 
      { "Typical_DESC_ALL", "Typical"}
  };
}
